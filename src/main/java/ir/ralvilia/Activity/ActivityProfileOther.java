/*
 * Shows another user's profile. onCreate reads the user id from the intent extras and the bearer
 * token from the default preferences, then calls check(). check() either fetches the profile with
 * Volley or, when no network is reported, opens a retry dialog that calls check() again. The
 * response listener fills in the name, rank, time and two score fields, and loads the avatar into
 * two image views through the static Picasso instance. The progress dialog in pd is shown before
 * each request and dismissed on success, on a parse failure or on a network error, and onDestroy
 * stops the queue and shuts Picasso down.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only img_back is registered in onCreate, so only
 * that case of onClick is reached from this code.
 */
public class ActivityProfileOther extends AppCompatActivity implements View.OnClickListener {

    ProgressDialog pd;
    RequestQueue queue;
    private AlertDialog dialog2;
    ImageView img_back;
    CircleImageView img_avatar , img_avatar2;
    TextView txt_name ,txt_name_rate ,txt_sath , txt_hour , txt_final , txt_number , txt_title ,txt_rate;
    CardView card_sath , card_final;
    /**
     * Stays empty when the intent has no extras, in which case the request URL ends with a bare
     * slash.
     */
    String id="";
    String token="";
    SharedPreferences preferences;
    public static Picasso picasso;
    public static OkHttpClient picassoClient;
    /**
     * Filled from the "access" field of the response; nothing in this file reads it afterwards.
     */
    int access= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_other);
        YandexMetrica.reportEvent("Profile Other");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        Tools.setSystemBarColor(this, R.color.backgroundMain);
        // Dark mode is read from the "sharedPrefs" file, not from the default preferences that
        // hold the token.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        boolean isDarkModeOn = sharedPref.getBoolean("isDarkModeOn", false);
        if (isDarkModeOn) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        // These static fields are replaced on every onCreate, so the latest instance wins; it is shut
        // down in onDestroy.
        picassoClient = new OkHttpClient();
        picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(picassoClient)).build();

        img_back = findViewById(R.id.img_back);
        card_final = findViewById(R.id.card_final);
        card_sath = findViewById(R.id.card_sath);
        txt_title = findViewById(R.id.txt_title);
        txt_name = findViewById(R.id.txt_name);
        txt_sath = findViewById(R.id.txt_sath);
        txt_final = findViewById(R.id.txt_final);
        txt_rate = findViewById(R.id.txt_rate);
        txt_name_rate = findViewById(R.id.txt_name_rate);
        txt_hour = findViewById(R.id.txt_hour);
        txt_number = findViewById(R.id.txt_number);
        img_avatar = findViewById(R.id.img_avatar);
        img_avatar2 = findViewById(R.id.img_avatar2);

        txt_title.setTypeface(G.font2);
        txt_rate.setTypeface(G.font2);
        txt_name.setTypeface(G.font,Typeface.BOLD);
        txt_sath.setTypeface(G.font);
        txt_final.setTypeface(G.font);

        // An empty string is used when no token is stored, so the header becomes "Bearer "
        // followed by nothing.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        token = preferences.getString("token","");

        // Must run after the views and the token are set, because the response listener writes
        // into those views and getHeaders reads the token.
        check();

        img_back.setOnClickListener(this);

    }

    public void check() {

        if (Connected()) {
            // A new dialog replaces pd on every call, including retries, and every callback path
            // dismisses whichever dialog pd holds at that moment.
            pd = new ProgressDialog(this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            // The queue is created once and reused on retries; onDestroy stops it.
            if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
            String url = "https://panel.api-host.example/api/v1/profile/other/"+id;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONObject object = jsonObject.getJSONObject("data");

                            int rank = object.getInt("rank");
                            String name = object.getString("name");
                            String family = object.getString("family");
                            String image="";
                            // A null image leaves both avatars unchanged, and the relative path is
                            // appended to the storage base URL.
                            if (!object.isNull("image")) {
                                image ="https://panel.api-host.example/storage/"+ object.getString("image");

                                picasso.setLoggingEnabled(true);
                                // The same URL is loaded into two views; the callbacks do nothing,
                                // so a failed load just leaves the view as it was.
                                picasso.load(image)
                                        .noFade()
                                        .into(img_avatar, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {
                                            }
                                        });

                                picasso.load(image)
                                        .noFade()
                                        .into(img_avatar2, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError(Exception e) {
                                            }
                                        });
                            }

                            // The value is discarded, but getString still throws if the key is
                            // missing, which sends control to the catch block before any text is
                            // set.
                            object.getString("date_of_login");
                            int hours = object.getInt("hours");

                            int sath = object.getInt("first");
                            int finalvalue = object.getInt("final");


                            access = object.getInt("access");

                            // Integer division truncates, so a value of 150 shows as 2.
                            int hour=hours/60;
                            txt_name.setText(name + " " + family);
                            txt_name_rate.setText(name + " " + family);
                            txt_number.setText(String.valueOf(rank));
                            txt_hour.setText(String.valueOf(hour));

                            // 404 marks a missing score. In that case the card is shown instead of
                            // the text; otherwise 73 shows as "73/ 100" and the card is hidden.
                            if (finalvalue != 404) {
                                txt_final.setText(finalvalue + "/ 100");
                                card_final.setVisibility(View.GONE);
                                txt_final.setVisibility(View.VISIBLE);
                            } else {
                                card_final.setVisibility(View.VISIBLE);
                                txt_final.setVisibility(View.GONE);
                            }

                            // Uses the same 404 rule for the "first" value, toggling card_sath
                            // against txt_sath.
                            if (sath != 404) {
                                txt_sath.setText(sath + "/ 100");
                                card_sath.setVisibility(View.GONE);
                                txt_sath.setVisibility(View.VISIBLE);
                            } else{
                                card_sath.setVisibility(View.VISIBLE);
                                txt_sath.setVisibility(View.GONE);
                            }
                            // Reached only if every field above parsed.
                            pd.dismiss();

                        } catch (JSONException e) {
                            // Fields set before the failing key stay on screen, since the views
                            // are updated while parsing goes on.
                            e.printStackTrace();
                            pd.dismiss();
                        }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the dialog is dismissed, so the screen keeps its layout defaults and no
                    // retry is offered on a server error.
                    pd.dismiss();

                }
            }) {
                // Volley calls this when it sends the request, so it uses the token value current
                // at that time.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Authorization", "Bearer " + token);
                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    return map;
                }
            };
            // Turning the cache off makes each check(), including retries, go to the network.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);
        } else {
            // Shows the retry dialog instead of sending a request.
            AlertDialog();
        }
    }

    // Converts Persian digits to ASCII digits
    public static String faToEn(String number) {
        number=number.replace("۰", "0");
        number=number.replace("۱", "1");
        number=number.replace("۲", "2");
        number=number.replace("۳", "3");
        number=number.replace("۴", "4");
        number=number.replace("۵", "5");
        number=number.replace("۶", "6");
        number=number.replace("۷", "7");
        number=number.replace("۸", "8");
        number=number.replace("۹", "9");
        return number;
    }

    /**
     * Builds a fresh dialog on every call and stores it in dialog2, which the retry button
     * dismisses.
     */
    private void AlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityProfileOther.this);
        View view = LayoutInflater.from(ActivityProfileOther.this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        dialog.setView(view);
        dialog2 = dialog.create();
        // The window is fetched right after create() to set the animation style and a transparent
        // background.
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        // Closing finishes the activity, since the profile cannot be shown without a connection.
        bt_close.setOnClickListener(view1 -> finish());
        // The dialog is dismissed before check() runs, so a second failure opens a new dialog
        // rather than stacking on this one.
        bt_retry.setOnClickListener(view12 -> {
            dialog2.dismiss();
            check();
        });
        // The dialog can't be cancelled, so the user has to choose close or retry.
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Reports a connection whenever there is any active network info; a missing
     * ConnectivityManager counts as offline.
     */
    private boolean Connected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Cases are matched by view id. card_buy passes MainActivity.Value as "price" to
        // ActivityPay, and cs_more opens ActivityRanking.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.card_buy:
                Intent main = new Intent(ActivityProfileOther.this, ActivityPay.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", MainActivity.Value);
                main.putExtras(bundle);
                startActivity(main);
                break;

            case R.id.cs_more:
                Intent ranking = new Intent(ActivityProfileOther.this, ActivityRanking.class);
                startActivity(ranking);
                break;
        }
    }

    /**
     * Both resources are created in onCreate and check(), so this releases them when the activity
     * goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
        // Shuts down the static instance, which the latest onCreate has set.
        picasso.shutdown();
    }

    /**
     * Wraps the base context with ViewPump before the activity uses it, so views inflated later go
     * through its inflation hooks.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
