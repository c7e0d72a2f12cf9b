/*
 * Shows a paged leaderboard of users and lets the viewer report one of them. onCreate fills a
 * header card from intent extras, builds the list and loads page 1 through check. The scroll
 * listener then asks check for later pages as the user nears the end of the list. Tapping a row
 * opens a report sheet whose send button passes that row's id and text to check2, which posts the
 * report. Both network methods share one lazily created Volley queue and the bearer token read in
 * onCreate. When there is no connection or a request fails, they open a blocking dialog whose
 * retry button calls them again with the same arguments.
 */
package ir.ralvilia.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.RateAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelRate;
import ir.ralvilia.R;
import ir.ralvilia.Utils.EndlessRecyclerViewScrollListener;
import ir.ralvilia.Utils.IResult;
import ir.ralvilia.Utils.ReportClicklistener;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRanking extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only by check when it loads page 1; the request callbacks dismiss it on page 1 only.
     */
    ProgressDialog pd;
    /**
     * Created on first use by either check or check2, then reused by both. onDestroy stops it, so
     * requests still pending when the activity goes away are dropped.
     */
    RequestQueue requestQueue;
    /**
     * Holds the most recent retry dialog so its own retry button can dismiss it; each AlertDialog
     * call replaces it.
     */
    private AlertDialog dialog2;
    TextView txt_number,txt_name_rate,txt_hour,txt_title;
    CircleImageView img_avatar2;
    ImageView img_back;

    SharedPreferences preferences;
    EndlessRecyclerViewScrollListener scrollListener1;
    RecyclerView recycler_view;
    RateAdapter rateAdapter;

    IResult mResultCallback = null;

    /**
     * Set each time the report sheet opens and reset to null by its dismiss listener.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;

    /**
     * Static, and rebuilt on every onCreate, so it always points at the instance from the latest
     * screen.
     */
    public static OkHttpClient picassoClient;
    public static Picasso picasso;

    /**
     * The same list instance is handed to the adapter. Page 1 clears it and later pages append to
     * it, and the adapter shows these changes once notifyDataSetChanged runs.
     */
    List<ModelRate> modelRates = new ArrayList<>();
    /**
     * Filled from the default preferences in onCreate. token goes into the Authorization header of
     * every request.
     */
    String username="",userid="",token="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        YandexMetrica.reportEvent("Ranking");

        Tools.setSystemBarColor(this, R.color.backgroundMain);
        // The dark mode flag comes from the "sharedPrefs" file. That is a different store from the
        // default preferences that hold the credentials below.
        SharedPreferences Preferences = getSharedPreferences("sharedPrefs",
                MODE_PRIVATE);
        boolean isDarkModeOn = Preferences
                .getBoolean("isDarkModeOn", false);
        if (isDarkModeOn) {

            Tools.clearSystemBarLight(this);

        } else {
            Tools.setSystemBarLight(this);
        }

        // The extras fill the header card. A missing int shows as 0, and a missing string falls
        // back to empty.
        Bundle bundle = getIntent().getExtras();
        int rank = bundle.getInt("rank", 0);
        int hours = bundle.getInt("hours", 0);
        String name = bundle.getString("name", "");
        String image = bundle.getString("image", "");


        View bottomSheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottomSheet);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        txt_number = findViewById(R.id.txt_number);
        img_avatar2 = findViewById(R.id.img_avatar2);
        txt_name_rate = findViewById(R.id.txt_name_rate);

        txt_hour = findViewById(R.id.txt_hour);
        recycler_view = findViewById(R.id.recycler_view1);
        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        txt_number.setText(String.valueOf(rank));
        txt_name_rate.setText(name);
        txt_hour.setText(String.valueOf(hours));

        picassoClient = new OkHttpClient();
        OkHttp3Downloader downloader = new OkHttp3Downloader(picassoClient);
        picasso = new Picasso.Builder(this).downloader(downloader).build();

        // With an empty image string nothing loads, and the avatar keeps whatever its layout sets.
        // The callbacks are empty, so a failed load also leaves the avatar unchanged.
        if (! image.equals("")) {


            picasso.setLoggingEnabled(true);
            picasso.load(image).noFade().into(img_avatar2, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }


        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        username = preferences.getString("username", "");
        userid = preferences.getString("id", "");
        token = preferences.getString("token", "");

        // The click handler looks up the row's name and id in modelRates by adapter position and
        // opens the report sheet for that user.
        rateAdapter = new RateAdapter(this, modelRates, new ReportClicklistener() {
            @Override
            public void onClick(View view, int position) {
                showBottomSheetDialog(modelRates.get(position).getName(),modelRates.get(position).getId());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context, RecyclerView.VERTICAL, false);
        recycler_view.setLayoutManager(linearLayoutManager);


        scrollListener1 = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // next page number from the items loaded so far, 10 per page
                int nextpage = (int) Math.ceil(modelRates.size() / 10f)+ 1 ;

                // The listener's own page argument is ignored. With 20 items loaded,
                // ceil(20/10f)=2 requests page 3; with 25 items, ceil(2.5)=3 requests page 4.
                check(String.valueOf(nextpage));


            }
        };
        recycler_view.addOnScrollListener(scrollListener1);

        recycler_view.setAdapter(rateAdapter);

        txt_title.setTypeface(G.font2);

        // The first page is requested right away. The value "1" also triggers the progress dialog
        // and the clearing of the list.
        check("1");

        img_back.setOnClickListener(this);

    }


    /**
     * Posts a report about user_id with the given text. When offline it goes straight to the retry
     * dialog in mode 2 instead.
     */
    public void check2(String user_id, String desc){
        if (Connected()) {

            preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
            // sender_id is read from preferences at call time, while token was captured once in
            // onCreate.
            String sender_id = preferences.getString("id", "");

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest request = new StringRequest(Request.Method.POST, "https://panel.app.example/api/v1/submitReport",
                    response -> {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Only this exact status string shows the success toast; any other
                            // status, and any parse error, produce no message.
                            if (status.equals("succsess")){
                                Toast.makeText(ActivityRanking.this, "با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }, error -> {

                pd.dismiss();
                // The retry dialog is skipped while the activity is finishing.
                if (!isFinishing()) AlertDialog(2, "", user_id, desc);


            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", user_id);
                    params.put("desc", desc);
                    params.put("sender_id", sender_id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer "+token);
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // Caching is off for both request types, so every call goes to the server.
            request.setShouldCache(false);
            requestQueue.add(request);
        }else {
            // The retry dialog gets the same user_id and desc, so pressing retry resends the
            // identical report.
            AlertDialog(2,"",user_id, desc);
        }
    }


    private void showBottomSheetDialog(String name, String id) {
        // The screen's own bottom sheet is collapsed first if it is expanded, before the report
        // sheet opens.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.sheet_report, null);

        TextView txt_name_rate,txt_send,txt_report;
        EditText edt_desc;
        ImageView img_close;
        CardView bt_send;

        txt_name_rate = view.findViewById(R.id.txt_name);
        txt_send = view.findViewById(R.id.txt_ok);
        txt_report = view.findViewById(R.id.txt_title);
        edt_desc = view.findViewById(R.id.edt_desc);
        img_close = view.findViewById(R.id.img_close);
        bt_send = view.findViewById(R.id.card_ok);

        txt_name_rate.setTypeface(G.font);
        txt_send.setTypeface(G.font);
        edt_desc.setTypeface(G.font);
        txt_report.setTypeface(G.font);

        txt_name_rate.setText(name);


        bt_send.setOnClickListener(view1 -> {

            // Empty text shows a toast and keeps the sheet open. Otherwise the trimmed text is
            // sent and the sheet closes at once, without waiting for the server's reply.
            if (!edt_desc.getText().toString().equals("")){

                check2(id,edt_desc.getText().toString().trim());

                mBottomSheetDialog.dismiss();

            }else {
                Toast.makeText(this, "لطفا توضیحات تخلف را وارد کنید", Toast.LENGTH_LONG).show();

            }
        });

        img_close.setOnClickListener(view12 -> {
            mBottomSheetDialog.dismiss();
        });

        mBottomSheetDialog = new BottomSheetDialog(this);

        mBottomSheetDialog.setContentView(view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // Clearing the field on dismiss means every tap builds a fresh dialog around a newly
        // inflated view.
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);

    }

    /**
     * Loads one leaderboard page. Page "1" resets the list and shows a progress dialog, while any
     * other page only appends rows.
     */
    public void check(String pagenumber) {
        if (Connected()) {

            if (pagenumber.equals("1")){
                pd = new ProgressDialog(this);
                pd.setMessage("لطفا منتظر بمانید");
                pd.show();
                // The list is cleared before the request is sent. The adapter is not told until
                // the first new item arrives.
                modelRates.clear();

            }

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest request = new StringRequest(Request.Method.GET, "https://panel.app.example/api/v1/profile/rank?page=" + pagenumber,
                    response -> {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject itemleader = jsonArray.getJSONObject(i);

                                int id = itemleader.getInt("id");
                                String name = itemleader.getString("name");
                                String family = itemleader.getString("family");

                                String image = "";

                                // A null image gives an empty URL; otherwise the relative path is
                                // appended to the storage base.
                                if (! itemleader.isNull("image")) {
                                    image =  "http://panel.app.example/storage/" + itemleader.getString("image");
                                }

                                // Each row keeps the id as a string, with name and family joined
                                // by a single space and the last field left empty.
                                modelRates.add(new ModelRate(image,String.valueOf(id),name+" "+family,""));

                                // The adapter is refreshed once per item, not once per page.
                                rateAdapter.notifyDataSetChanged();

                            }

                            if (pagenumber.equals("1")){
                                pd.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pagenumber.equals("1")){
                                pd.dismiss();
                            }
                        }

                    }, error -> {

                if (pagenumber.equals("1")){
                    pd.dismiss();
                }


            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer "+token);
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            request.setShouldCache(false);
            requestQueue.add(request);

        }else {
            // The offline path passes mode 1 and this page, so retry reloads the same page.
            AlertDialog(1,pagenumber,"", "");
        }
    }


    /**
     * Returns true whenever the system reports any active network. It does not test whether the
     * server is reachable.
     */
    private boolean Connected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null;
    }


    /**
     * Replaces each Persian digit with its ASCII digit and leaves every other character unchanged,
     * so "۱۲a" becomes "12a".
     */
    public static String faToEn(String string) {
        return string.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    /**
     * Builds the no-connection dialog. In mode 1, retry calls check with pagenumber; in mode 2, it
     * calls check2 with user_id and desc; with any other number, retry only dismisses the dialog.
     */
    private void AlertDialog(int number, String pagenumber, String user_id, String desc) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);

        dialogBuilder.setView(dialogView);

        dialog2 = dialogBuilder.create();

        Objects.requireNonNull(dialog2.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        bt_close.setOnClickListener(view -> {
            finish();
        });

        bt_retry.setOnClickListener(view -> {
            dialog2.dismiss();
            if (number == 1) {

                check(pagenumber);
            } else if (number == 2) {

                check2(user_id,desc);

            }
        });

        // Because the dialog cannot be cancelled, back presses and outside touches do nothing. The
        // user must either retry or leave, and leaving finishes the activity.
        dialog2.setCancelable(false);
        dialog2.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener, and it simply closes the screen.
        switch (view.getId()){
            case R.id.img_back:
                finish();

                break;
        }
    }
}
