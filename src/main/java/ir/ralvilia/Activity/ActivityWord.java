/*
 * Shows one word's detail screen. It reads the word id from the launching intent, fetches the word
 * and its examples from the server with Volley, fills the header views and the example list, and
 * plays pronunciation audio. A single MediaPlayer serves the word's two sounds and both sounds of
 * every example; PlaySound prepares it on a worker thread, while UI-thread handlers and onDestroy
 * take the same lock on it. The playing1, playing2 and finished flags on each ModelWordExample are
 * the list's shared state: the row click handler, onClick and the completion listener change them
 * and then refresh the adapter. On first run a chain of guide overlays walks through the screen,
 * each step opening the next when it is dismissed.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.yandex.metrica.YandexMetrica;

import ir.ralvilia.Adapter.WordExampleAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelWordExample;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.io.IOException;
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

public class ActivityWord extends AppCompatActivity implements View.OnClickListener {
    /**
     * All four start empty. id is filled from the intent extra, token from default preferences,
     * and the two sound URLs only once the word response has been parsed.
     */
    String token = "", id = "", official_file = "", unofficial_file = "";
    RecyclerView recyclerView;
    TextView txt_title, txt_title2, txt_name, txt_name_fa, txt_cat;
    ImageView img, img_back;
    WordExampleAdapter wordExampleAdapter;
    /**
     * Backing list of the adapter. check() appends to it, and the click handlers and completion
     * listener change its flags in place, so it must stay the same instance the adapter was given.
     */
    List<ModelWordExample> modelWordExamples = new ArrayList<>();

    ConstraintLayout cs_voice2, cs_voice1;
    /**
     * One player for every sound, created with the activity. Its object monitor is also the lock
     * that every thread takes before touching it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created anew on each online call to check(), and dismissed on success, on a parse failure or
     * on a network error.
     */
    ProgressDialog pd;
    /**
     * This field keeps the default preferences, which are the token source. The editor below
     * belongs to the separate "sharedPrefs" file opened in onCreate.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private AlertDialog dialog2;
    /**
     * Created lazily in check(), so a retry reuses the same queue; stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word);
        // Reports an analytics event each time this screen is created.
        YandexMetrica.reportEvent("Word Detail");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }

        Tools.setSystemBarColor(this, R.color.backgroundMain);
        // The dark-mode flag from "sharedPrefs" decides between light and dark status-bar icons.
        final boolean isDarkModeOn = getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false);
        if (isDarkModeOn) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }
        recyclerView = findViewById(R.id.recycler_view1);

        img_back = findViewById(R.id.img_back);
        img = findViewById(R.id.img);
        txt_title = findViewById(R.id.txt_title);
        txt_title2 = findViewById(R.id.txt_title2);
        txt_name = findViewById(R.id.txt_name);
        txt_name_fa = findViewById(R.id.txt_name_fa);

        txt_cat = findViewById(R.id.txt_cat);

        cs_voice2 = findViewById(R.id.cs_voice2);
        cs_voice1 = findViewById(R.id.cs_voice1);


        txt_title.setTypeface(G.font2);
        txt_title2.setTypeface(G.font2);
        txt_cat.setTypeface(G.font);
        txt_name.setTypeface(G.font, Typeface.BOLD);
        txt_name_fa.setTypeface(G.font, Typeface.BOLD);


        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        token = preferences.getString("token", "");

        // This local shadows the preferences field until the end of onCreate. The field therefore
        // keeps the default preferences while editor edits "sharedPrefs".
        SharedPreferences preferences = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        editor = preferences.edit();
        if (preferences.getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }
        // The walkthrough flag lives in a third file, "Prefs". It defaults to true, so a fresh
        // install sees the tour.
        final SharedPreferences sharedPreferences2 = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        // First-run walkthrough: each guide shows the next one when dismissed
        if (sharedPreferences2.getBoolean("FIRSTRUNWord", true)) {
            // Each GuideView's listener builds and shows the next one, so the steps appear
            // strictly in order: the word's official sound, its unofficial sound, the translation
            // text, then the first example row and that row's two sound buttons.
            new GuideView.Builder(this)
                    .setTitle("تلفظ رسمی")
                    .setContentText("تلفظ رسمی کلمه را با کلیک بر این قسمت می شنوید")
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(cs_voice1)
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setContentTypeFace(G.font)
                    .setTitleTypeFace(G.font)
                    .setGuideListener(view -> {
                        new GuideView.Builder(ActivityWord.this)
                                .setTitle("تلفظ غیر رسمی")
                                .setContentText("تلفظ غیر رسمی کلمه را با کلیک بر این قسمت می شنوید")
                                .setGravity(Gravity.center)
                                .setDismissType(DismissType.anywhere)
                                .setTargetView(cs_voice2)
                                .setContentTextSize(14)
                                .setTitleTextSize(16)
                                .setContentTypeFace(G.font)
                                .setTitleTypeFace(G.font)
                                .setGuideListener(view1 -> {
                                    new GuideView.Builder(ActivityWord.this)
                                            .setTitle("ترجمه")
                                            .setContentText("ترجمه لغت در این قسمت مشاهده می شود")
                                            .setGravity(Gravity.center)
                                            .setDismissType(DismissType.anywhere)
                                            .setTargetView(txt_name_fa)
                                            .setContentTextSize(14)
                                            .setTitleTextSize(16)
                                            .setContentTypeFace(G.font)
                                            .setTitleTypeFace(G.font)
                                            .setGuideListener(view11 -> {
                                                // No example row (none, or not loaded yet): the tour stops here and shows again next time
                                                if (recyclerView.getChildAt(0) == null) return;
                                                new GuideView.Builder(ActivityWord.this)
                                                        .setTitle("مثال ها")
                                                        .setContentText("مثال های انگلیسی و ترجمه آن را در این قسمت مشاهده می کنید\nترجمه مثال ها پس از پخش کامل صوت قابل مشاهده خواهد بود")
                                                        .setGravity(Gravity.center)
                                                        .setDismissType(DismissType.anywhere)
                                                        .setTargetView(recyclerView.getChildAt(0))
                                                        .setContentTextSize(14)
                                                        .setTitleTextSize(16)
                                                        .setContentTypeFace(G.font)
                                                        .setTitleTypeFace(G.font)
                                                        .setGuideListener(view111 -> {
                                                            new GuideView.Builder(ActivityWord.this)
                                                                    .setTitle("تلفظ رسمی مثال ها")
                                                                    .setContentText("صوت همراه با تلفظ رسمی مثال را از این بخش گوش دهید")
                                                                    .setGravity(Gravity.center)
                                                                    .setDismissType(DismissType.anywhere)
                                                                    .setTargetView(recyclerView.getChildAt(0).findViewById(R.id.cs_voice1))
                                                                    .setContentTextSize(14)
                                                                    .setTitleTextSize(16)
                                                                    .setContentTypeFace(G.font)
                                                                    .setTitleTypeFace(G.font)
                                                                    .setGuideListener(view1111 -> {
                                                                        new GuideView.Builder(ActivityWord.this)
                                                                                .setTitle("تلفظ غیر رسمی مثال ها")
                                                                                .setContentText("صوت همراه با تلفظ غیر رسمی مثال را از این بخش گوش دهید")
                                                                                .setGravity(Gravity.center)
                                                                                .setDismissType(DismissType.anywhere)
                                                                                .setTargetView(recyclerView.getChildAt(0).findViewById(R.id.cs_voice2))
                                                                                .setContentTextSize(14)
                                                                                .setTitleTextSize(16)
                                                                                .setContentTypeFace(G.font)
                                                                                .setTitleTypeFace(G.font)
                                                                                .setGuideListener(view11111 -> {
                                                                                    // Only the last step clears the flag. Stopping at
                                                                                    // the example check above leaves it true, so the
                                                                                    // tour runs again on the next visit.
                                                                                    editor2.putBoolean("FIRSTRUNWord", false);
                                                                                    editor2.apply();
                                                                                }).build()
                                                                                .show();
                                                                    }).build()
                                                                    .show();

                                                        }).build()
                                                        .show();

                                            }).build()
                                            .show();

                                }).build()
                                .show();
                    }).build()
                    .show();
        }

        // The adapter reports taps on a row's cs_voice1 or cs_voice2 together with the row
        // position. Each button toggles: tapping the row already marked as playing stops the
        // player, and tapping any other row starts that row's sound.
        wordExampleAdapter = new WordExampleAdapter(ActivityWord.this, modelWordExamples, (view, position) -> {
            if (view.getId() == R.id.cs_voice1) {
                // Scans for the row whose playing1 flag is set; if several are set, the last one
                // wins. For example, with rows 0 to 2 and row 1 playing, tapping row 1 gives
                // stopPosition 1 and stops; tapping row 2 gives 1 != 2 and plays row 2.
                int stopPosition = -1;
                for (int i = 0; i < modelWordExamples.size(); i++) {
                    if (modelWordExamples.get(i).isPlaying1()) {
                        stopPosition = i;
                    }
                }
                if (position == stopPosition) {
                    // Resetting under the player lock keeps this from interleaving with a
                    // PlaySound thread that is preparing. The pause comes first only when audio is
                    // actually running.
                    synchronized (mediaPlayer) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.reset();
                    }
                    for (int j = 0; j < modelWordExamples.size(); j++) {
                        modelWordExamples.get(j).setPlaying1(false);
                    }

                } else {
                    // PlaySound returns at once and loads on its own thread. The flags are updated
                    // right away, so the row shows as playing before any audio starts.
                    PlaySound(modelWordExamples.get(position).getVoice1());
                    for (int j = 0; j < modelWordExamples.size(); j++) {
                        modelWordExamples.get(j).setPlaying1(false);
                    }
                    modelWordExamples.get(position).setPlaying1(true);
                }
                // A full refresh redraws both the previously marked row and the new one.
                wordExampleAdapter.notifyDataSetChanged();

            } else if (view.getId() == R.id.cs_voice2) {
                // The same toggle as above, for the second sound, using the playing2 flags
                // independently of playing1.
                int stopPosition = -1;
                for (int i = 0; i < modelWordExamples.size(); i++) {
                    if (modelWordExamples.get(i).isPlaying2()) {
                        stopPosition = i;
                    }
                }
                if (position == stopPosition) {
                    synchronized (mediaPlayer) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.reset();
                    }
                    for (int j = 0; j < modelWordExamples.size(); j++) {
                        modelWordExamples.get(j).setPlaying2(false);
                    }

                } else {
                    PlaySound(modelWordExamples.get(position).getVoice2());
                    for (int j = 0; j < modelWordExamples.size(); j++) {
                        modelWordExamples.get(j).setPlaying2(false);
                    }
                    modelWordExamples.get(position).setPlaying2(true);
                }
                wordExampleAdapter.notifyDataSetChanged();
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Rows appear as check() adds examples and notifies this adapter.
        recyclerView.setAdapter(wordExampleAdapter);


        // When an example finishes playing, mark it finished so its translation can be shown
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting right after completion, under the lock, returns the player to its idle
                // state, which is the state PlaySound prepares from.
                synchronized (mediaPlayer) {
                    mp.reset();
                }
                // The last row with either flag set is taken as the one whose sound just ended.
                // For example, with row 2 marked playing2, index is 2, every flag is cleared and
                // row 2 becomes finished. If the word's own sound ended, onClick had already
                // cleared the flags, so index stays -1 and nothing changes.
                int index = -1;
                for (int j = 0; j < modelWordExamples.size(); j++) {
                    if (modelWordExamples.get(j).isPlaying1() || modelWordExamples.get(j).isPlaying2()) {
                        index = j;
                    }
                }
                if (index != -1) {
                    for (int j = 0; j < modelWordExamples.size(); j++) {
                        modelWordExamples.get(j).setPlaying1(false);
                        modelWordExamples.get(j).setPlaying2(false);
                    }
                    modelWordExamples.get(index).setFinished(true);
                    wordExampleAdapter.notifyDataSetChanged();

                }
            }
        });
        // Loading starts only after the adapter exists, because the response handler notifies it.
        check();
        // The two header voice buttons and the back arrow all go to onClick.
        cs_voice1.setOnClickListener(this);
        cs_voice2.setOnClickListener(this);
        img_back.setOnClickListener(this);

    }

    /**
     * Each call starts a new thread because prepare() blocks until the stream is ready. Calls are
     * not queued in order: whichever thread gets the lock last sets the sound that finally plays.
     */
    public void PlaySound(final String url) {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                // One thread at a time uses the player (the UI thread too); none after onDestroy released it
                synchronized (mediaPlayer) {
                    try {
                        if (isDestroyed()) return;
                        Uri myUri = Uri.parse(url);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // reset() returns the player to idle from any state, whether it was
                        // playing, finished or never used. setDataSource needs that idle state.
                        mediaPlayer.reset();

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(ActivityWord.this, myUri);
                        // prepare() is synchronous, so start() runs only once buffering is done.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        mThread.start();

    }

    /**
     * Sends the word request if a network is reported, and otherwise shows the retry dialog, whose
     * retry button calls back into this method.
     */
    public void check() {
        if (Connected()) {
            pd = new ProgressDialog(ActivityWord.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            // Volley delivers both callbacks on the main thread, so the views and the list can be
            // updated directly inside them.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://panel.vocab-app.example/api/v1/word/" + id,
                    response -> {
                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            JSONObject jsonObject = jsonObject1.getJSONObject("data");

                            // This local id shadows the field. It holds the id from the response
                            // and is stored as each example's parent id.
                            int id = jsonObject.getInt("id");
                            String title_fa = jsonObject.getString("title_fa");
                            String title_en = jsonObject.getString("title_en");
                            // File fields in the response are relative names; the storage base is
                            // prepended to build playable URLs.
                            official_file = "http://panel.vocab-app.example/storage/" + jsonObject.getString("official_file");
                            unofficial_file = "http://panel.vocab-app.example/storage/" + jsonObject.getString("unofficial_file");
                            JSONObject cat = jsonObject.getJSONObject("word_2categoury");
                            String title = cat.getString("title");
                            String img_2 = jsonObject.getString("img");
                            String img = "http://panel.vocab-app.example/storage/" + img_2;
                            JSONArray jsonArray = jsonObject.getJSONArray("word_examples");
                            // Examples are appended in response order with all three flags false,
                            // and the adapter is notified after each add.
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(k);
                                int id_ex = jsonObject2.getInt("id");
                                String en_title = jsonObject2.getString("en_title");
                                String fa_title = jsonObject2.getString("fa_title");
                                String Official_Sound = "http://panel.vocab-app.example/storage/" + jsonObject2.getString("file1");
                                String unofficial_Sound = "http://panel.vocab-app.example/storage/" + jsonObject2.getString("file2");
                                modelWordExamples.add(new ModelWordExample(String.valueOf(id_ex), String.valueOf(id), Official_Sound, unofficial_Sound, en_title, fa_title, false, false, false));
                                wordExampleAdapter.notifyDataSetChanged();
                            }
                            // The word image is loaded through the shared Picasso instance from
                            // MainActivity. Both callbacks are empty, so a failed load simply
                            // leaves the view as it was.
                            MainActivity.picasso.setLoggingEnabled(true);
                            MainActivity.picasso.load(img).noFade().into(ActivityWord.this.img, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });

                            // The header text is set only after every field and example has
                            // parsed. A JSONException on any key skips these lines and leaves the
                            // examples added so far in the list.
                            txt_cat.setText(title);
                            txt_name.setText(title_en);
                            txt_name_fa.setText(title_fa);
                            pd.dismiss();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    },
                    error -> pd.dismiss()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + token);
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // With caching off, each visit fetches the current word data from the server.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else {
            AlertDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an option. Close leaves the screen;
     * retry dismisses the dialog and runs check() again, which shows a new dialog if the device is
     * still offline.
     */
    private void AlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater1 = LayoutInflater.from(this);
        View view = inflater1.inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView txt_content = view.findViewById(R.id.content);

        builder.setView(view);

        dialog2 = builder.create();
        // The window's animation and transparent background are set after create() and before
        // show().
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(view1 -> finish());
        bt_retry.setOnClickListener(v -> {
            dialog2.dismiss();
            check();
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Reports online whenever an active network exists, without consulting its connected state. A
     * missing ConnectivityManager counts as offline.
     */
    private boolean Connected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing under the lock waits for any PlaySound thread that holds it. Threads that get
        // the lock later return at their isDestroyed() check.
        synchronized (mediaPlayer) {
            mediaPlayer.release();
        }
        // Stops the queue's dispatch threads. The queue exists only if check() ran while online.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void onClick(View view) {
        // The word's own sound stops any example sound, so no example stays marked as playing
        if (view.getId() != R.id.img_back) {
            for (ModelWordExample example : modelWordExamples) {
                example.setPlaying1(false);
                example.setPlaying2(false);
            }
            wordExampleAdapter.notifyDataSetChanged();
        }

        // The header voice buttons play the URLs set by the word response; before that response
        // arrives, the fields still hold their initial values.
        switch (view.getId()) {

            case R.id.cs_voice1:
                PlaySound(official_file);
                break;
            case R.id.cs_voice2:
                PlaySound(unofficial_file);
                break;
            // Back closes the screen, and onDestroy then releases the player.
            case R.id.img_back:
                finish();
                break;
        }

    }
}
