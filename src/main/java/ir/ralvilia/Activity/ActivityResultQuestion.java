/*
 * Shows a quiz score together with the lesson the server suggests for it, then opens the player on
 * that lesson. onCreate reads type and point from the intent extras and the user id and token from
 * the default preferences, fills in the score, builds a Picasso instance and calls check. check
 * sends one authenticated GET request, and its JSON reply fills the lesson fields and views. Any
 * network or parse failure goes through AlertDialog, whose retry button calls check again. onClick
 * hands the stored lesson fields to ActivityPlayer, so until a reply has been parsed it passes
 * empty strings.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultQuestion extends AppCompatActivity implements View.OnClickListener{


    CardView card_start;
    ImageView img_background;
    TextView txt_cancel, txt_point, txt_point2, txt_desc, name_persian, name_english;
    /**
     * Static, but replaced in every onCreate and shut down in onDestroy, so it always refers to
     * the newest activity's instance.
     */
    public static Picasso picasso = null;
    public static OkHttpClient picassoClient = null;
    /**
     * Kept as a field so the retry button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog2;
    SharedPreferences preferences;
    ProgressDialog pd;

    /**
     * type and point come from the extras and id and token from preferences; check puts the first
     * three into the request path and token into the Authorization header.
     */
    String type = "", point = "", token = "", id = "";

    /**
     * These stay empty until a reply is parsed in check, and onClick forwards them as they are at
     * tap time.
     */
    String LessonId = "", season_id = "", per_name = "", eng_name = "",
            link = "", conversation = "", grammar = "", exam = "", image = "", desc = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_question);
        YandexMetrica.reportEvent("ResultQuestion");

        Tools.setSystemBarColor(this, R.color.backgroundMenu);
        // Dark mode is read from the "sharedPrefs" file, while id and token come from the default
        // preferences below.
        SharedPreferences prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        boolean isDarkModeOn = prefs.getBoolean("isDarkModeOn", false);
        if (isDarkModeOn){
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        //get Extra
        Bundle bundle = getIntent().getExtras();
        // Callers are expected to pass both keys: getString returns null for a missing key, and
        // type is dereferenced a few lines down.
        if (bundle != null) {
            type = bundle.getString("type");
            point = bundle.getString("point");
        }

        card_start = findViewById(R.id.card_start);
        txt_cancel = findViewById(R.id.txt_cancel);
        txt_point = findViewById(R.id.txt_point);
        txt_point2 = findViewById(R.id.txt_point2);
        txt_desc = findViewById(R.id.txt_desc);
        img_background = findViewById(R.id.img_background);
        name_english = findViewById(R.id.name_english);
        name_persian = findViewById(R.id.name_persian);

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        id = preferences.getString("id", "");
        token = preferences.getString("token", "");

        // Only "first" selects the first label; any other value, including the empty default,
        // selects the second.
        if (type.equals("first")){
            txt_point2.setText("نمره آزمون تعیین سطح");
        } else {
            txt_point2.setText("نمره آزمون پایانی");
        }

        // point is shown unparsed over 100, so an extra of "75" displays as "75 / 100".
        txt_point.setText(point + " / " + "100");


        // The client comes from G and is wrapped in an OkHttp3Downloader; Picasso must exist
        // before check runs, because the reply handler loads the image through it.
        picassoClient = G.getUnsafeOkHttpClient();
        picasso = new Picasso.Builder(ActivityResultQuestion.this)
                .downloader(new OkHttp3Downloader(picassoClient))
                .build();

        check();

        card_start.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);
    }

    public void check(){

        // With no active network the request is skipped and the retry dialog appears at once.
        if (Connected()) {
            // Each call, including each retry, creates a new progress dialog; both the success
            // path and the failure paths dismiss it.
            pd = new ProgressDialog(this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            // The path is built from type, point and id without encoding, e.g. type "first", point
            // "75" and id "12" give .../answer/first/75/12.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://panel.lessons.example/api/v1/questions/answer/" + type + "/" + point + "/" + id,
                    response -> {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject Lesson = data.getJSONObject("lesson");

                            // Numeric ids are turned into strings because the player receives
                            // every extra as a string; a missing key throws JSONException and
                            // lands in the catch below.
                            LessonId = String.valueOf(Lesson.getInt("id"));
                            season_id = String.valueOf(Lesson.getInt("season_id"));
                            per_name = Lesson.getString("per_name");
                            eng_name = Lesson.getString("eng_name");
                            desc = Lesson.getString("desc");
                            // The reply holds relative paths, so each one is prefixed with the
                            // storage base before it is loaded or forwarded.
                            image = "http://panel.lessons.example/storage/" + Lesson.getString("image");
                            link = "http://panel.lessons.example/storage/" + Lesson.getString("link");
                            conversation = "http://panel.lessons.example/storage/" + Lesson.getString("conversation");
                            grammar = "http://panel.lessons.example/storage/" + Lesson.getString("grammar");
                            exam = "http://panel.lessons.example/storage/" + Lesson.getString("exam");

                            picasso.setLoggingEnabled(true);
                            // Both callbacks are empty, so a failed image load leaves the view as
                            // it was and raises no dialog.
                            picasso.load(image).noFade().into(img_background, new Callback() {

                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                            // name_english shows per_name and name_persian shows desc, while
                            // eng_name is only forwarded to the player.
                            txt_desc.setText("زبانینو شروع از "+per_name+ " را به شما پیشنهاد میکند");
                            name_english.setText(per_name);
                            name_persian.setText(desc);

                            pd.dismiss();

                        } catch (JSONException e) {
                            // Fields assigned before the failing key keep their new values; the
                            // dialog then offers a full retry.
                            e.printStackTrace();
                            pd.dismiss();
                            AlertDialog();
                        }
                    },
                    error -> {
                        // Reached for every Volley failure, including HTTP error statuses and
                        // timeouts.
                        pd.dismiss();
                        AlertDialog();
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    String auth = "Bearer " + token;
                    params.put("Authorization", auth);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // Caching is off, so a retry always goes back to the server instead of replaying a
            // stored reply.
            stringRequest.setShouldCache(false);

            requestQueue.add(stringRequest);
        }
        else{
            AlertDialog();
        }
    }

    private void AlertDialog(){
        // no dialog for a screen that is closing (a late failed reply)
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // A fresh dialog is inflated on every failure, and dialog2 is repointed to it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityResultQuestion.this);
        final View v = LayoutInflater.from(ActivityResultQuestion.this).inflate(R.layout.dialog_warning, null);

        final AppCompatButton bt_close = v.findViewById(R.id.bt_close);
        final AppCompatButton bt_retry = v.findViewById(R.id.bt_retry);
        final TextView content = v.findViewById(R.id.content);

        builder.setView(v);
        dialog2 = builder.create();
        // requireNonNull makes a missing window fail here rather than on the later getWindow call.
        Objects.requireNonNull(dialog2.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        // Closing ends the activity, because the screen has nothing to show without a reply.
        bt_close.setOnClickListener(view -> finish());

        // The dialog is dismissed before check runs, because a failed retry builds and shows a new
        // one.
        bt_retry.setOnClickListener(view -> {
            dialog2.dismiss();
            check();
        });

        // Not cancelable, so back or an outside touch cannot leave the user on an empty screen;
        // only close or retry dismisses it.
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * True whenever any active network is reported, even if it cannot reach the server; the
     * request's own error path covers that case.
     */
    private boolean Connected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return netInfo != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's Picasso instance, which onCreate built, so a reopened screen gets
        // a new one.
        picasso.shutdown();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can process the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.card_start:

                // Extras use the keys "id", "Session", "EName", "PName", "Image", "desc", "Link",
                // "Conversation", "Grammar" and "Exam", which the player is expected to read.
                Intent intent = new Intent(G.context, ActivityPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("id", LessonId);
                bundle.putString("Session", season_id);
                bundle.putString("EName", eng_name);
                bundle.putString("PName", per_name);
                bundle.putString("Image", image);
                bundle.putString("desc", desc);

                bundle.putString("Link", link);
                bundle.putString("Conversation", conversation);
                bundle.putString("Grammar", grammar);
                bundle.putString("Exam", exam);

                intent.putExtras(bundle);
                startActivity(intent);
                // The result screen finishes, so going back from the player does not return here.
                finish();

                break;


            case R.id.txt_cancel:

                // Cancel closes the screen without opening the player.
                finish();

                break;

        }
    }
}
