/*
 * Builds the home screen. onCreate sets fonts and system bar colours, wires six menu cards to
 * onClick, attaches empty category and film lists to two horizontal lists, then calls check. check
 * clears both lists and sends two GETs on one Volley queue. Each response fills its list and
 * notifies its adapter, and the progress dialog closes when the film request finishes or either
 * request fails. Offline, a retry dialog calls check again, and onClick opens the other screens.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.CatWordAdapter;
import ir.ralvilia.Adapter.FilmAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelFilm;
import ir.ralvilia.Modal.ModelSeason;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: word categories and films from the server, and the entries to the other screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the first onCreate here; every later user of it relies on MainActivity having run
     * first, and the null check keeps one instance per process.
     */
    public static Picasso picasso;
    // Passed on as the "price" extra of ActivityPay.
    public static String Value = "";

    RecyclerView recycler_view0, recycler_view1;
    TextView txt_title, txt_cat, txt_film;
    CatWordAdapter catWordAdapter;
    FilmAdapter filmAdapter;
    /**
     * Categories reuse ModelSeason with id and title only; active is always false for them.
     */
    List<ModelSeason> modelCats = new ArrayList<>();
    List<ModelFilm> modelFilms = new ArrayList<>();
    ProgressDialog pd;
    private AlertDialog dialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        YandexMetrica.reportEvent("Main");
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        if (getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        // One shared instance for the adapters and ActivityWord; the storage host may use a
        // self-signed certificate.
        if (picasso == null)
            picasso = new Picasso.Builder(G.context).downloader(new OkHttp3Downloader(G.getUnsafeOkHttpClient())).build();

        txt_title = findViewById(R.id.txt_title);
        txt_cat = findViewById(R.id.txt_cat);
        txt_film = findViewById(R.id.txt_film);
        recycler_view0 = findViewById(R.id.recycler_view0);
        recycler_view1 = findViewById(R.id.recycler_view1);
        txt_title.setTypeface(G.font2);
        txt_cat.setTypeface(G.font2);
        txt_film.setTypeface(G.font2);

        // Parallel arrays: index i pairs a card with its caption, so both must keep the same order
        // and length. A shorter labels array would throw inside the loop.
        int[] cards = {R.id.card_conversation, R.id.card_profile, R.id.card_settings, R.id.card_translate, R.id.card_messages, R.id.card_support};
        int[] labels = {R.id.txt_conversation, R.id.txt_profile, R.id.txt_settings, R.id.txt_translate, R.id.txt_messages, R.id.txt_support};
        for (int i = 0; i < cards.length; i++) {
            findViewById(cards[i]).setOnClickListener(this);
            ((TextView) findViewById(labels[i])).setTypeface(G.font);
        }

        catWordAdapter = new CatWordAdapter(MainActivity.this, modelCats);
        recycler_view0.setLayoutManager(new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false));
        recycler_view0.setAdapter(catWordAdapter);

        filmAdapter = new FilmAdapter(MainActivity.this, modelFilms);
        recycler_view1.setLayoutManager(new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false));
        recycler_view1.setAdapter(filmAdapter);

        // Called after both adapters are attached, so the responses only need to notify them.
        check();
    }

    /**
     * Loads the categories and the films; offline, the retry dialog calls this again.
     */
    public void check() {
        if (Connected()) {
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();
            // Cleared before the requests go out, so a retry from the dialog replaces the earlier
            // rows instead of adding a second copy.
            modelCats.clear();
            modelFilms.clear();

            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            // Expects {"data":[{"id":int,"title":...}]}, and each id is turned into a String. A
            // parse error stops at the bad item, keeps the rows added before it and skips the
            // adapter notify.
            StringRequest catRequest = new StringRequest(Request.Method.GET, "http://panel.example/api/v1/categories", response -> {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        modelCats.add(new ModelSeason(String.valueOf(jo.getInt("id")), jo.getString("title"), false));
                    }
                    catWordAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> pd.dismiss());

            // Each item needs title, image, link and type as strings; a missing key ends the loop
            // the same way as for categories.
            StringRequest filmRequest = new StringRequest(Request.Method.GET, "http://panel.example/api/v1/films", response -> {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        modelFilms.add(new ModelFilm(jo.getString("title"), jo.getString("image"), jo.getString("link"), jo.getString("type")));
                    }
                    filmAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so a parse error still closes the dialog. The two requests can
                // finish in any order, so the dialog may close before the categories arrive.
                pd.dismiss();
            }, error -> pd.dismiss());

            // Both responses stay out of Volley's cache, so each check fetches fresh lists.
            catRequest.setShouldCache(false);
            filmRequest.setShouldCache(false);
            queue.add(catRequest);
            queue.add(filmRequest);
        } else {
            AlertDialog();
        }
    }

    /**
     * Not cancelable: close finishes MainActivity, and retry calls check, which opens this dialog
     * again while still offline.
     */
    private void AlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);
        dialogBuilder.setView(dialogView);
        dialog2 = dialogBuilder.create();
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(v -> finish());
        bt_retry.setOnClickListener(v -> {
            dialog2.dismiss();
            check();
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Offline only when the manager is missing or reports no active network; a server that can't
     * be reached ends in the error listeners instead.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_conversation:
                startActivity(new Intent(this, ActivityConversation.class));
                break;
            case R.id.card_profile:
                // A signed-in account keeps its username in the default preferences.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                // An empty or missing username sends the user to ActivityStart instead of the
                // profile.
                if (preferences.getString("username", "").equals("")) {
                    startActivity(new Intent(this, ActivityStart.class));
                } else {
                    startActivity(new Intent(this, ActivityProfile.class));
                }
                break;
            case R.id.card_settings:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case R.id.card_translate:
                startActivity(new Intent(this, ActivityTranslate.class));
                break;
            case R.id.card_messages:
                startActivity(new Intent(this, ActivityMessages.class));
                break;
            case R.id.card_support:
                startActivity(new Intent(this, ActivityWebView.class));
                break;
        }
    }
}
