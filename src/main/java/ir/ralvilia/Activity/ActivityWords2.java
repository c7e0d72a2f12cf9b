/*
 * Shows the words of one category in a three-column grid, loaded page by page from a remote JSON
 * API that is called with a bearer token. onCreate reads the category id and title from the
 * launching intent, connects the adapter to the shared modelWords list, and calls check for page
 * 1; the endless scroll listener calls check for later pages as the user nears the end of the
 * grid. check either queues a Volley GET, whose response appends parsed items and refreshes the
 * adapter, or shows a retry dialog when offline or on error, which calls check again with the same
 * page. After the first load, a one-time guide highlights the first cell and opens that word when
 * dismissed.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.WordAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelWord;
import ir.ralvilia.R;
import ir.ralvilia.Utils.EndlessRecyclerViewScrollListener;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public class ActivityWords2 extends AppCompatActivity implements View.OnClickListener {


    /**
     * wordAdapter and modelWords share one list instance: the response handler changes the list
     * and then notifies the adapter, so assigning a new list object would leave the adapter
     * showing the old one.
     */
    WordAdapter wordAdapter;
    List<ModelWord> modelWords = new ArrayList<>();

    EndlessRecyclerViewScrollListener scrollListener;
    RecyclerView recyclerView;
    ImageView img_back;
    TextView txt_title;
    /**
     * Read from the default shared preferences in onCreate and sent as a Bearer header on every
     * request; stays empty when no token is stored.
     */
    String token = "";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Holds the latest retry dialog so its retry button can dismiss it before calling check again.
     */
    private AlertDialog dialog;
    ProgressDialog progressDialog;
    /**
     * Created on the first check and reused for every page; onDestroy stops it.
     */
    RequestQueue queue;
    /**
     * id and title come from the intent extras; id is joined into the request path and title is
     * shown in the header.
     */
    String id = "";
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words2);

        YandexMetrica.reportEvent("Word Cat2");
        Tools.setSystemBarColor(this,R.color.backgroundMain);


        // The dark-mode flag picks the system bar style: light bar icons are cleared in dark mode
        // and set otherwise.
        SharedPreferences sharedPreferencesdark = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        boolean booleanValue = sharedPreferencesdark.getBoolean("isDarkModeOn", false);
        if (booleanValue) {
            Tools.clearSystemBarLight(  this);
        } else {
          Tools.setSystemBarLight(this);
        }



        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // If the bundle exists but lacks a key, getString returns null and replaces the empty
            // default.
            id = bundle.getString("id");
            title = bundle.getString("title");


        }

        recyclerView = findViewById(R.id.recycler_view1);
        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setTypeface(G.font2);
        txt_title.setText(title);


        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        token = preferences.getString("token", "");
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();



        boolean isDarkModeOn = sharedPreferences.getBoolean("isDarkModeOn", false);
        if (isDarkModeOn) {
            Tools.clearSystemBarLight(  this);
        } else {
          Tools.setSystemBarLight(this);
        }

        wordAdapter = new WordAdapter(ActivityWords2.this, modelWords);

        // Three items per row; the endless scroll listener below uses the same layout manager to
        // measure how close the user is to the end.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // The next page is worked out from the number of items already loaded, assuming
                // ten per page, and the listener's own page argument is ignored. For example, 20
                // items give ceil(2.0) + 1 = 3, and 23 items give ceil(2.3) + 1 = 4.
                int nextpage = (int) Math.ceil(modelWords.size() / 10f) + 1;
                check(String.valueOf(nextpage), false);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(wordAdapter);
        // Only this first load passes isGuide true, so the walkthrough can appear; pages loaded by
        // scrolling pass false.
        check("1", true);
        img_back.setOnClickListener(this);

    }

    /**
     * Page "1" starts over: it shows the progress dialog and empties modelWords before the
     * request, and other pages append to the list. page and isGuide are passed on to the retry
     * dialog, so a retry repeats exactly this request.
     */
    public void check(String page, boolean isGuide) {
        if (Connected()) {

            if (page.equals("1")) {
                progressDialog = new ProgressDialog(ActivityWords2.this);
                progressDialog.setMessage("لطفا منتظر بمانید");
                progressDialog.show();
                modelWords.clear();
            }


            if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());

            // The category id is the last path segment and the page number is the query parameter.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://panel.wordapp.example/api/v1/words/" + id +"?page=" + page,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // The response must be an object with a data array. Any missing
                                // field throws JSONException, which skips the rest of the handler,
                                // so items parsed before the failure stay in the list.
                                JSONObject mainJS = new JSONObject(response);
                                JSONArray jsonArray = mainJS.getJSONArray("data");

                                for (int i = 0 ; i < jsonArray.length(); i++){

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    // This local id is the word's own id and hides the activity's
                                    // category id field inside the loop.
                                    int id = jo.getInt("id");
                                    String title_en = jo.getString("title_en");
                                    JSONObject words_cat2 = jo.getJSONObject("word_2categoury");
                                    String title = words_cat2.getString("title");
                                    // The item's image path is appended to the server's storage
                                    // base to form the full image URL.
                                    String img = "https://panel.wordapp.example/storage/" + jo.getString("img") ;

                                    // Each word keeps its id as a string, the title of its nested
                                    // category object, the full image URL and its English title.
                                    modelWords.add(new ModelWord(String .valueOf(id),title,img,title_en));

                                }

                                // A full refresh redraws every cell, both when page 1 rebuilds the
                                // list and when later pages append to it.
                                wordAdapter.notifyDataSetChanged();


                                if (isGuide){

                                    // The 1800 ms delay lets the grid lay out its first cell
                                    // before getChildAt(0) is used as the guide's target. With no
                                    // cell (page 1 returned no items) the guide is not shown, as its
                                    // listener reads modelWords.get(0).
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {


                                            // The first-run flag is kept in a separate "Prefs"
                                            // file and defaults to true, so the guide shows until
                                            // it has been dismissed once.
                                            SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
                                            SharedPreferences.Editor editor= sharedPreferences.edit();

                                            if (sharedPreferences.getBoolean("FIRSTRUNWords2", true) && recyclerView.getChildAt(0) != null) {
                                                new GuideView.Builder(ActivityWords2.this)
                                                        .setTitle("لیست لغات")
                                                        .setContentText("در این قسمت لیست لغات مرتبط به دسته بندی نمایش داده خواهد شد")
                                                        .setGravity(Gravity.center)
                                                        .setDismissType(DismissType.anywhere)
                                                        .setTargetView(recyclerView.getChildAt(0))
                                                        .setContentTextSize(14)
                                                        .setTitleTextSize(16)
                                                        .setContentTypeFace(G.font)
                                                        .setTitleTypeFace(G.font)

                                                        .setGuideListener(view -> {

                                                                // The flag is cleared only when the guide is
                                                                // dismissed, so leaving the screen before that
                                                                // brings the guide back on the next visit.
                                                                editor.putBoolean("FIRSTRUNWords2", false);
                                                                editor.apply();

                                                                // Dismissing the guide opens the first word's detail
                                                                // screen with its id, session and title; the intent
                                                                // is built from the application context, so it needs
                                                                // the new-task flag.
                                                                Intent intent = new Intent(G.context, ActivityWord.class);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                Bundle bundle = new Bundle();

                                                                bundle.putString("id", modelWords.get(0).getId());
                                                                bundle.putString("Session", modelWords.get(0).getSession());
                                                                bundle.putString("title", modelWords.get(0).getTitle());
                                                                intent.putExtras(bundle);
                                                             ActivityWords2.this.startActivity(intent);




                                                        })
                                                        .build()
                                                        .show();

                                            }
                                        }
                                    }, 1800);




                                }



                                // The progress dialog is created only for page 1, so only page 1
                                // dismisses it.
                                if (page.equals("1")) {
                                    progressDialog.dismiss();

                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged; no dialog is shown for a malformed
                                // response.
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (page.equals("1")) {
                        progressDialog.dismiss();
                    }
                    // As when offline: the retry dialog repeats this page
                    if (!isFinishing() && !isDestroyed()) AlertDialog(page, isGuide);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {


                    // Each request sends the stored token as a Bearer authorization header
                    // together with a form-urlencoded content type.
                    HashMap hashMap = new HashMap();
                    hashMap.put("Authorization", "Bearer " + token);
                    hashMap.put("Content-Type", "application/x-www-form-urlencoded");

                    return hashMap;
                }
            };
            // Caching is turned off, so each page, including a retried one, is fetched from the
            // server again.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);
        } else {

            // With no active network, no request is queued and the retry dialog appears at once.
            AlertDialog(page, isGuide);
        }
    }

    /**
     * Builds a warning dialog from the dialog_warning layout. Close finishes the activity, and
     * retry dismisses the dialog and repeats check with the same page and guide flag. Because the
     * dialog can't be cancelled, the user has to press one of the two buttons.
     */
    private void AlertDialog(String page, boolean isGuide) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout_ = inflater.inflate(R.layout.dialog_warning, null);


        AppCompatButton bt_close = layout_.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = layout_.findViewById(R.id.bt_retry);
        TextView content = layout_.findViewById(R.id.content);
        dialogBuilder.setView(layout_);

        dialog = dialogBuilder.create();
        // The slide animation style and a transparent window background let the layout's own shape
        // and corners show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(v -> {
            finish();
        });
        bt_retry.setOnClickListener(v -> {
            dialog.dismiss();
            check(page, isGuide);
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the progress dialog stops it outliving the activity's window, and stopping
        // the queue halts any further request dispatch.
        if (progressDialog != null) progressDialog.dismiss();
        if (queue != null) queue.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true whenever the system reports an active network, without checking whether that
     * network can reach the server.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view registered with this listener.
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
