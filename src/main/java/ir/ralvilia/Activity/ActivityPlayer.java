/*
 * Plays a lesson's audio and highlights the lesson text line whose timing matches the current
 * playback second. It also switches to the grammar, exam or conversation track, steps to the
 * previous or next unlocked lesson, and toggles a favourite. check loads the lesson from the
 * server and prepares the shared MediaPlayer on a worker thread, and Prepare does the same for one
 * extra track. The player is guarded by lock, because worker threads reset and prepare it while
 * the UI thread starts it and onDestroy releases it. Two UI-thread Handler loops drive the seek
 * bar and count time on screen, and onDestroy reports that count through check2.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.TextAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelLesson;
import ir.ralvilia.Modal.ModelText;
import ir.ralvilia.R;
import ir.ralvilia.Utils.IResult;
import ir.ralvilia.Utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public class ActivityPlayer extends AppCompatActivity implements View.OnClickListener {
    /**
     * Its max is set to the track duration in milliseconds, so every progress value is a
     * millisecond position that can go straight to seekTo.
     */
    SeekBar progress;
    RoundRectView shape;
    ImageView img_play;
    ImageView img_before;
    ImageView img_next;
    ImageView img_like;
    ImageView img_back;
    TextView txt_title;
    TextView txt_lesson;
    TextView txt_duration;
    TextView txt_position;
    TextView txt_more;
    TextAdapter textAdapter;
    /**
     * Timed lines of the lesson text, shared by reference with textAdapter. check clears and
     * refills this list, and each entry's second is parsed as an int and compared with the whole
     * playback second.
     */
    List<ModelText> modelTexts = new ArrayList<>();
    /**
     * Favourite lessons read from the "Like" preference, so it can be null when nothing is stored
     * yet. Every use checks for null first.
     */
    List<ModelLesson> modelLike = new ArrayList<>();
    /**
     * Ordered lesson list from the "Lessons" preference. The previous and next buttons find the
     * current id here and move one place.
     */
    List<ModelLesson> modelLessons = new ArrayList<>();
    /**
     * Set to null only in onDestroy, after release and while holding lock. The worker threads
     * check for null under the same lock so they stop once the screen is gone.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    // held by the threads that reset and prepare mediaPlayer and by the UI thread's start and release
    private final Object lock = new Object();
    RecyclerView recycler_view1;
    CardView card_detail;
    ProgressDialog pd;
    private AlertDialog dialog2;
    /**
     * Self-reposting seek bar and text sync loop, built in onCreate and posted on durationHandler
     * by the play button and by Prepare's prepared listener.
     */
    Runnable updateSeekBarTime;
    Handler durationHandler = new Handler();
    /**
     * Runs only updateInAppTime. It is kept apart from durationHandler so that each loop can be
     * removed on its own in onDestroy.
     */
    Handler InAppHandler = new Handler();
    Runnable updateInAppTime;
    /**
     * Last playback position in milliseconds, written by updateSeekBarTime just before it is
     * pushed into the seek bar.
     */
    double timeElapsed = 0;
    /**
     * Current lesson id. It comes from the intent, and the previous and next buttons replace it
     * before calling check again, so every request and favourite lookup uses the latest value.
     */
    String id = "";
    String user_id = "";
    String token = "";

    String desc = "";
    String Session = "";
    String EName = "";
    String PName = "";
    String Image = "";
    String Link = "";
    String Conversation = "";
    String Grammar = "";
    String Exam = "";
    String access = "";
    String date_of_login = "";
    /**
     * Mirrors whether the current id is in modelLike. check recomputes it after each load and the
     * like button flips it.
     */
    boolean like = false;
    /**
     * True only while the main lesson track is loaded. It gates the text highlighting and the
     * completion report, because the extra tracks have no timed text.
     */
    boolean isLesson = true;
    /**
     * Read from the intent extras and copied unchanged into any favourite entry created for this
     * lesson.
     */
    boolean UserPoint = true;
    SharedPreferences preferences;

    IResult mResultCallback = null;

    /**
     * Set by initVolleyCallback2. Its success handler resets inApp to zero.
     */
    IResult mResultCallback2 = null;

    IResult mResultCallback3 = null;

    /**
     * Starts at 1 and is incremented each second by updateInAppTime. check2 sends it as the
     * "hours" parameter.
     */
    int inApp = 1;

    /**
     * Reads the intent extras and stored session values, builds the views and the first-run tour,
     * and wires the listeners and both Handler loops. It then starts loading the lesson with
     * check(id).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Tools.setSystemBarColor(this, R.color.backgroundLesson);

        YandexMetrica.reportEvent("Player Lesson");

        // These extras only seed the screen. check overwrites the names, session and all track
        // URLs from the server response.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            id = extras.getString("id");
            Session = extras.getString("Session");
            EName = extras.getString("EName");
            PName = extras.getString("PName");
            desc = extras.getString("desc");
            Image = extras.getString("Image");
            Link = extras.getString("Link");
            Conversation = extras.getString("Conversation");
            Grammar = extras.getString("Grammar");
            Exam = extras.getString("Exam");
            UserPoint = extras.getBoolean("UserPoint");

        }

        txt_title = findViewById(R.id.txt_title);
        txt_lesson = findViewById(R.id.txt_lesson);
        txt_duration = findViewById(R.id.duration);
        txt_position = findViewById(R.id.position);
        txt_more = findViewById(R.id.txt_more);

        shape = findViewById(R.id.shape);

        progress = findViewById(R.id.progress);

        img_before = findViewById(R.id.img_before);
        img_play = findViewById(R.id.img_play);
        img_next = findViewById(R.id.img_next);
        img_like = findViewById(R.id.img_like);
        img_back = findViewById(R.id.img_back);

        recycler_view1 = findViewById(R.id.recycler_view1);

        card_detail = findViewById(R.id.card_detail);

        // The dark-mode flag from a separate preferences file chooses the system bar style and the
        // day or night icons for the previous and next buttons.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        boolean isDarkModeOn = sharedPref.getBoolean("isDarkModeOn", false);

        if (isDarkModeOn) {
            Tools.clearSystemBarLight(this);
            img_next.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_night));
            img_before.setImageDrawable(getResources().getDrawable(R.drawable.icon_prev_night));
        } else {
            Tools.setSystemBarLight(this);
            img_next.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_day));
            img_before.setImageDrawable(getResources().getDrawable(R.drawable.icon_prev_day));
        }

        // Session values come from default shared preferences. user_id defaults to "0", and the
        // completion listener treats "0" as no signed-in user and skips the report.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        access = preferences.getString("access", "");
        user_id = preferences.getString("id", "0");
        date_of_login = preferences.getString("date_of_login", "");
        token = preferences.getString("token", "");

        // The first-run tour is a chain of four GuideViews. Each step is built and shown from the
        // previous step's dismiss listener, and FIRSTRUNPlayer is cleared only when the last step
        // closes, so a tour left partway shows again on the next visit.
        SharedPreferences show = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor showEdit = show.edit();
        boolean isFirst = show.getBoolean("FIRSTRUNPlayer", true);
        if (isFirst) {

            GuideView.Builder builder = new GuideView.Builder(this);
            builder.setTitle("نمایش متن درس");
            builder.setContentText("امکان نمایش همزمان متن با صوت برای شما فراهم شده");
            builder.setGravity(Gravity.center);
            builder.setDismissType(DismissType.anywhere);
            builder.setTargetView(recycler_view1);
            builder.setContentTextSize(14);
            builder.setTitleTextSize(16);
            builder.setContentTypeFace(G.font);
            builder.setTitleTypeFace(G.font);
            builder.setGuideListener(s -> {
                GuideView.Builder builderS = new GuideView.Builder(this);
                builderS.setTitle("انتخاب جزییات این درس");
                builderS.setContentText("از این بخش میتونید بین درس ، گرامر ، خودآزمایی و مکالمه یکی رو انتخاب کنید");
                builderS.setGravity(Gravity.center);
                builderS.setDismissType(DismissType.anywhere);
                builderS.setTargetView(card_detail);
                builderS.setContentTextSize(14);
                builderS.setTitleTextSize(16);
                builderS.setContentTypeFace(G.font);
                builderS.setTitleTypeFace(G.font);
                builderS.setGuideListener(ss -> {
                    GuideView.Builder builderSS = new GuideView.Builder(this);
                    builderSS.setTitle("افزودن به علاقه مندی ها");
                    builderSS.setContentText("میتونی درس رو مورد علاقه هات اضافه کنی تا بعدا راحت تر پیداش کنی");
                    builderSS.setGravity(Gravity.center);
                    builderSS.setDismissType(DismissType.anywhere);
                    builderSS.setTargetView(img_like);
                    builderSS.setContentTextSize(14);
                    builderSS.setTitleTextSize(16);
                    builderSS.setContentTypeFace(G.font);
                    builderSS.setTitleTypeFace(G.font);
                    builderSS.setGuideListener(sss -> {
                        GuideView.Builder builderSSS = new GuideView.Builder(this);
                        builderSSS.setTitle("پلیر حرفه ای");
                        builderSSS.setContentText("با استفاده از این پلیر به راحتی میتونی به درس های قبلی و بعدی هم دسترسی داشته باشی");
                        builderSSS.setGravity(Gravity.center);
                        builderSSS.setDismissType(DismissType.anywhere);
                        builderSSS.setTargetView(shape);
                        builderSSS.setContentTextSize(14);
                        builderSSS.setTitleTextSize(16);
                        builderSSS.setContentTypeFace(G.font);
                        builderSSS.setTitleTypeFace(G.font);
                        builderSSS.setGuideListener(ssss -> {
                            showEdit.putBoolean("FIRSTRUNPlayer", false);
                            showEdit.apply();
                        });
                        builderSSS.build().show();
                    });
                    builderSS.build().show();
                });
                builderS.build().show();
            });
            builder.build().show();
        }

        // Reads the same JSON list shape that favourites use. The anonymous TypeToken subclass
        // keeps the generic element type for Gson.
        modelLessons = new Gson().fromJson(preferences.getString("Lessons", ""), new TypeToken<List<ModelLesson>>() {

        }.getType());

        // counts the seconds spent on this screen
        updateInAppTime = new Runnable() {
            public void run() {
                inApp++;
                InAppHandler.postDelayed(this, 1000);

            }
        };
        // The first tick is posted one second after creation. Each tick then reposts itself until
        // onDestroy removes it.
        InAppHandler.postDelayed(updateInAppTime, 1000);

        textAdapter = new TextAdapter(ActivityPlayer.this, modelTexts);
        recycler_view1.setLayoutManager(new LinearLayoutManager(this));
        recycler_view1.setAdapter(textAdapter);

        // This must come after the adapter is attached, because check clears modelTexts and
        // notifies textAdapter before its request is sent.
        check(id);

        // On completion the bar returns to zero. check3 reports the finished lesson only for the
        // main lesson track and only when a user id is stored.
        mediaPlayer.setOnCompletionListener(mp -> {
            progress.setProgress(0);
            if (isLesson) {
                if (!user_id.equals("0")) {
                    check3();
                }
            }
        });

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresMain, boolean fromUser) {

                // Only user drags seek the player. The per-second setProgress from
                // updateSeekBarTime arrives with fromUser false, which avoids a seek feedback
                // loop.
                if (fromUser) {
                    mediaPlayer.seekTo(progresMain);
                    // Whole seconds are used for matching. For example, dragging to 65400 ms gives
                    // sec 65, so the line whose second is "65" becomes the only selected one.
                    long sec = TimeUnit.MILLISECONDS.toSeconds(progresMain);

                    if (isLesson) {
                        for (int i = 0; i < modelTexts.size(); i++) {
                            // Matching is exact, so dragging to a second that has no line leaves
                            // the earlier highlight in place. A match first clears every
                            // selection, so only one line stays selected.
                            if (Integer.parseInt(modelTexts.get(i).getSecond()) == sec) {

                                for (int j = 0; j < modelTexts.size(); j++) {
                                    modelTexts.get(j).setSelected(false);
                                }

                                modelTexts.get(i).setSelected(true);
                                recycler_view1.smoothScrollToPosition(i);
                                textAdapter.notifyDataSetChanged();


                            }
                        }
                    }
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Each tick reads the position, formats it as mm:ss, highlights a matching text line, and
        // moves the seek bar. It reposts itself only while the player is playing.
        updateSeekBarTime = new Runnable() {
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    timeElapsed = mediaPlayer.getCurrentPosition();

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                    // The seconds part is total seconds minus whole minutes. For example, 125000
                    // ms gives minutes 2 and 125 − 120 = 5 seconds, which shows as "02:05".
                    long seconds =
                            TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()));

                    String SeConds = String.valueOf(seconds);
                    // Both parts get a leading zero below 10. Minutes of 100 or more show with
                    // three digits and are not cut.
                    if (seconds < 10) {
                        SeConds = "0" + seconds;
                    }
                    String Minutes = String.valueOf(minutes);
                    if (minutes < 10) {
                        Minutes = "0" + minutes;
                    }

                    long sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition());

                    // The same single-selection rule as for user drags applies, but here it
                    // follows the live playback second.
                    if (isLesson) {
                        for (int i = 0; i < modelTexts.size(); i++) {
                            if (Integer.parseInt(modelTexts.get(i).getSecond()) == sec) {

                                for (int j = 0; j < modelTexts.size(); j++) {
                                    modelTexts.get(j).setSelected(false);
                                }

                                modelTexts.get(i).setSelected(true);
                                recycler_view1.smoothScrollToPosition(i);

                                textAdapter.notifyDataSetChanged();


                            }
                        }
                    }

                    txt_position.setText(Minutes + ":" + SeConds);
                    progress.setProgress((int) timeElapsed);

                    // The repost sits inside the isPlaying branch, so the loop ends on pause or
                    // completion. The play button has to post it again.
                    durationHandler.postDelayed(this, 1000);


                }
            }
        };

        // All buttons and the detail card go through the single onClick switch.
        img_like.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_next.setOnClickListener(this);
        img_before.setOnClickListener(this);
        img_back.setOnClickListener(this);
        card_detail.setOnClickListener(this);


    }

    /**
     * Fetches lesson id with a bearer-token GET and rebuilds the text list, title, track URLs,
     * detail card visibility and like state. It prepares the main track on a worker thread. With
     * no network it shows the retry dialog with code 1, and retrying calls check again.
     */
    public void check(String id) {

        if (Connected()) {

            // A new progress dialog replaces pd on each call. The success, parse-failure and
            // network-error paths each dismiss it.
            pd = new ProgressDialog(ActivityPlayer.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();
            // Old lines are cleared before the request is sent so that text from the previous
            // lesson does not stay on screen while loading.
            modelTexts.clear();
            textAdapter.notifyDataSetChanged();
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest sr = new StringRequest(Request.Method.GET, "https://lessons.example/api/v1/conversation/lessons/" + id, response -> {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");

                    int ID = jsonObject2.getInt("id");
                    String season_id = jsonObject2.getString("season_id");
                    PName = jsonObject2.getString("per_name");
                    EName = jsonObject2.getString("eng_name");
                    // The server returns paths relative to storage, and the storage prefix is put
                    // in front. An empty path therefore leaves only the prefix, which is how the
                    // detail card check below finds tracks that are missing.
                    Link = "http://lessons.example/storage/" + jsonObject2.getString("link");
                    Conversation = "http://lessons.example/storage/" + jsonObject2.getString("conversation");
                    Grammar = "http://lessons.example/storage/" + jsonObject2.getString("grammar");
                    Exam = "http://lessons.example/storage/" + jsonObject2.getString("exam");
                    Image = "http://lessons.example/storage/" + jsonObject2.getString("image");

                    JSONArray jsonArray2 = jsonObject2.getJSONArray("lesson_text");

                    // Each lesson_text entry becomes an unselected ModelText. The second is kept
                    // as a string and parsed when compared with playback time.
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
                        int id2 = jsonObject3.getInt("id");
                        String sec = jsonObject3.getString("second");
                        String Text = jsonObject3.getString("text");
                        modelTexts.add(new ModelText(String.valueOf(id2), Text, sec, false));
                        textAdapter.notifyDataSetChanged();
                    }

                    JSONObject jsonObject3 = jsonObject2.getJSONObject("season");

                    Session = jsonObject3.getString("title");

                    // Network preparing blocks, so it runs off the UI thread. Under lock the
                    // player is paused if needed, reset, given the new source and prepared. The
                    // duration label is then filled on the UI thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {

                                Uri.parse(Link);

                                synchronized (lock) {
                                    // A null player means onDestroy has already released it, so
                                    // there is nothing to load.
                                    if (mediaPlayer == null) {
                                        return;
                                    }
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                    // reset puts the player back in its idle state, which
                                    // setDataSource needs on a player that was already used.
                                    mediaPlayer.reset();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            img_play.setImageResource(R.drawable.icons_play_inside);
                                        }
                                    });
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.setDataSource(Link);
                                    // prepare is synchronous. It returns once the stream is ready,
                                    // or it throws an IOException, and the catch below then offers
                                    // the retry dialog with code 1.
                                    mediaPlayer.prepare();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The player is checked again because onDestroy may run
                                        // between prepare finishing and this runnable reaching the
                                        // UI thread.
                                        if (mediaPlayer == null) {
                                            return;
                                        }
                                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration());
                                        long seconds =
                                                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(
                                                        TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()));
                                        String SeConds;
                                        if (seconds < 10) {
                                            SeConds = "0" + seconds;
                                        } else {
                                            SeConds = String.valueOf(seconds);
                                        }
                                        String Minutes;
                                        if (minutes < 10) {
                                            Minutes = "0" + minutes;
                                        } else {
                                            Minutes = String.valueOf(minutes);
                                        }

                                        txt_duration.setText(Minutes + ":" + SeConds);

                                        txt_position.setText("00:00");

                                        // The max is in milliseconds, which matches the units
                                        // updateSeekBarTime and the seek listener use.
                                        progress.setMax(mediaPlayer.getDuration());
                                        progress.setProgress(0);
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> AlertDialog(1, id));
                            }
                        }
                    };
                    thread.start();

                    // The title and other labels are set right after the thread starts, without
                    // waiting for prepare to finish.
                    txt_title.setText(Session);

                    // The detail card is hidden only when grammar, conversation and exam are all
                    // empty paths. If any one exists, the menu stays reachable.
                    if (Grammar.equals("http://lessons.example/storage/") && Conversation.equals(
                            "http://lessons.example/storage/") && Exam.equals("http://lessons.example/storage/")) {

                        card_detail.setVisibility(View.GONE);

                    } else {
                        card_detail.setVisibility(View.VISIBLE);
                    }

                    txt_lesson.setText(PName + " " + EName);
                    txt_lesson.setTypeface(G.font2);

                    // Favourites are read again on every load so that a toggle made for one lesson
                    // shows up correctly after navigation.
                    modelLike = new Gson().fromJson(preferences.getString("Like", ""), new LikeListType().getType());

                    // The icon is reset before the scan so that a lesson that is not a favourite
                    // never keeps the previous lesson's filled heart. The scan does not stop
                    // early, so duplicate ids still end with like true.
                    like = false;
                    img_like.setImageResource(R.drawable.icons_like_day);
                    if (modelLike != null) {
                        for (int i = 0; i < modelLike.size(); i++) {
                            if (modelLike.get(i).getId().equals(id)) {
                                img_like.setImageResource(R.drawable.ic_baseline_favorite_24);
                                like = true;
                            }
                        }
                    }

                    // Loading a lesson always returns to the main track mode, with text sync and
                    // completion reporting on.
                    isLesson = true;

                    recycler_view1.setVisibility(View.VISIBLE);

                    pd.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                }


            }, error -> {

                // A request error only closes the progress dialog. The retry dialog appears only
                // when no network is found at all.
                pd.dismiss();

            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

            };
            // Volley's response cache is skipped so that each load returns fresh lesson data.
            sr.setShouldCache(false);
            queue.add(sr);

        } else {
            AlertDialog(1, id);
        }


    }

    /**
     * Shows a non-cancelable network warning. The close button finishes the screen, and retry
     * reruns the request chosen by g: 1 calls check(id), 2 calls check2 and 3 calls check3. The id
     * argument is used only for code 1. The guard stops a dialog from showing on a closing screen.
     */
    private void AlertDialog(int g, String id) {
        // no dialog for a screen that is closing (check2 runs from onDestroy)
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityPlayer.this);
        LayoutInflater inflater = LayoutInflater.from(ActivityPlayer.this);
        View dialogView = inflater.inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);

        dialogBuilder.setView(dialogView);

        dialog2 = dialogBuilder.create();
        // The custom layout provides its own background, so the window is made transparent and
        // given the dialog animation style.
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        bt_close.setOnClickListener(v -> {

            // Finishing leads to onDestroy, which also sends the time-on-screen report.
            finish();

        });

        bt_retry.setOnClickListener(v -> {
            dialog2.dismiss();

            if (g == 1) {
                check(id);
            } else if (g == 2) {
                check2();
            } else if (g == 3) {
                check3();
            }

        });

        // Back and outside taps cannot close the dialog, so the user must choose close or retry.
        dialog2.setCancelable(false);

        dialog2.show();
    }

    /**
     * Returns true whenever the system reports an active network. It does not check whether the
     * server can actually be reached.
     */
    private boolean Connected() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        if (networkInfo != null) // connected to the internet
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Loads one extra track (grammar, exam, conversation or the main link) into the shared player
     * on a worker thread, using the same reset and prepare steps as check. It also registers a
     * prepared listener. The popup menu calls it after creating pd.
     */
    public void Prepare(String Link) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    synchronized (lock) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        mediaPlayer.reset();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_play.setImageResource(R.drawable.icons_play_inside);
                            }
                        });
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(Link);
                        mediaPlayer.prepare();

                        // The listener starts playback under lock, posts the seek loop, switches
                        // the icon to pause and dismisses the pd created by the menu handler.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                synchronized (lock) {
                                    mediaPlayer.start();
                                }
                                durationHandler.postDelayed(updateSeekBarTime, 100);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        img_play.setImageResource(R.drawable.icon_pause);
                                        pd.dismiss();
                                    }
                                });

                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer == null) {
                                return;
                            }
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration());
                            long seconds =
                                    TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()));
                            String SeConds;
                            if (seconds < 10) {
                                SeConds = "0" + seconds;
                            } else {
                                SeConds = String.valueOf(seconds);
                            }
                            String Minutes;
                            if (minutes < 10) {
                                Minutes = "0" + minutes;
                            } else {
                                Minutes = String.valueOf(minutes);
                            }

                            txt_duration.setText(Minutes + ":" + SeConds);

                            txt_position.setText("00:00");

                            progress.setMax(mediaPlayer.getDuration());
                            progress.setProgress(0);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the menu's progress dialog is closed first. Retry code 1 then
                    // reloads the whole lesson through check with the current id field.
                    runOnUiThread(() -> {
                        pd.dismiss();
                        AlertDialog(1, id);
                    });
                }
            }
        };
        thread.start();

    }

    /**
     * Replaces each Persian digit with its ASCII digit and leaves every other character unchanged,
     * so "۱۲a" becomes "12a".
     */
    public static String faToEn(String sNumber) {
        return sNumber.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace(
                "۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    /**
     * Posts a profile update with the lesson id, the inApp counter as "hours" and the stored user
     * id. The response and errors are ignored. onDestroy calls it, and with no network it shows
     * the retry dialog with code 2.
     */
    public void check2() {

        if (Connected()) {
            SharedPreferences SHARED_PREFS = PreferenceManager.getDefaultSharedPreferences(G.context);

            // The id is read again here, with an empty default. onCreate uses "0" as its default
            // for the same key.
            String userID = SHARED_PREFS.getString("id", "");

            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest sr = new StringRequest(Request.Method.POST, "https://lessons.example/api/v1/profile/update", response -> {

            }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("status", "ok");
                    params.put("lesson_id", id);
                    params.put("hours", String.valueOf(inApp));
                    params.put("id", userID);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            sr.setShouldCache(false);
            queue.add(sr);

        } else {
            AlertDialog(2, "");
        }

    }

    /**
     * Builds a callback whose success handler reads data.hours into a local variable and resets
     * the inApp counter to zero. JSON errors are only logged.
     */
    void initVolleyCallback2() {
        mResultCallback2 = new IResult() {
            @Override
            public void notifySuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    int Points = jsonObject1.getInt("hours");
                    inApp = 0;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(VolleyError error) {

            }
        };
    }

    /**
     * Sends a GET to the userLesson endpoint for the current lesson and user id. The response is
     * ignored. With no network it shows the retry dialog with code 3.
     */
    public void check3() {
        if (Connected()) {

            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

            StringRequest sr = new StringRequest(Request.Method.GET, "https://lessons.example/api/v1/conversation/userLesson/" + id + "/" + user_id, response -> {

            }, error -> {

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            sr.setShouldCache(false);
            queue.add(sr);
        } else {
            AlertDialog(3, "");
        }
    }

    /**
     * Holds lock while stopping and releasing so it cannot interleave with a worker thread's reset
     * or prepare. It then removes both loops and nulls the player so later worker and UI steps see
     * null and return.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        synchronized (lock) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();

                    img_play.setImageResource(R.drawable.icons_play_inside);
                }
                mediaPlayer.release();
            }
            // The loops are removed before the player is set to null, because updateSeekBarTime
            // calls isPlaying on the field.
            durationHandler.removeCallbacks(updateSeekBarTime);
            InAppHandler.removeCallbacks(updateInAppTime);
            mediaPlayer = null;
        }
        // This runs after updateInAppTime is removed, so inApp no longer changes and the report
        // holds the final count.
        check2();
    }

    @Override
    public void onClick(View v) {
        // Handles every button by view id. Each case works directly on the shared player and the
        // lesson fields.
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            case R.id.card_detail:
                // Each menu item sets isLesson, sets the label, stops the current audio if it is
                // playing, and hands the chosen URL to Prepare. The text list stays visible only
                // for the main lesson.
                PopupMenu popup = new PopupMenu(ActivityPlayer.this, card_detail);

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(item -> {

                    // This dialog is shared with Prepare, which dismisses it when its prepared
                    // listener runs or when preparing fails.
                    pd = new ProgressDialog(ActivityPlayer.this);
                    pd.setMessage("لطفا منتظر بمانید");
                    pd.show();

                    switch (item.getItemId()) {
                        case R.id.action_lesson:
                            isLesson = true;
                            txt_more.setText("درس");
                            // This pause and reset happen on the UI thread only when audio is
                            // playing. Prepare then resets again under lock before loading.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                mediaPlayer.reset();
                                img_play.setImageResource(R.drawable.icons_play_inside);
                            }

                            Uri.parse(Link);
                            Prepare(Link);
                            recycler_view1.setVisibility(View.VISIBLE);

                            return true;
                        case R.id.action_point:
                            isLesson = false;

                            txt_more.setText("گرامر");
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                mediaPlayer.reset();
                                img_play.setImageResource(R.drawable.icons_play_inside);
                            }

                            Uri.parse(Grammar);
                            Prepare(Grammar);
                            recycler_view1.setVisibility(View.GONE);

                            return true;
                        case R.id.action_test:
                            isLesson = false;

                            txt_more.setText("خودآزمایی");
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                mediaPlayer.reset();
                                img_play.setImageResource(R.drawable.icons_play_inside);
                            }

                            Uri.parse(Exam);
                            Prepare(Exam);
                            recycler_view1.setVisibility(View.GONE);

                            return true;
                        case R.id.action_conversation:
                            isLesson = false;

                            txt_more.setText("مکالمه");
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                mediaPlayer.reset();
                                img_play.setImageResource(R.drawable.icons_play_inside);
                            }

                            Uri.parse(Conversation);
                            Prepare(Conversation);
                            recycler_view1.setVisibility(View.GONE);

                            return true;

                        default:
                            return false;

                    }
                });
                //Inflating the Popup using xml file
                popup.inflate(R.menu.menu_main);

                //displaying the popup
                popup.show();
                break;

            // Finds the current id and points before at the item just ahead of it. The first item
            // leaves before at -1, which means no move. For example, with the list [a, b, c] and
            // id b, before becomes 0 and lesson a loads.
            case R.id.img_before:

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    img_play.setImageResource(R.drawable.icons_play_inside);
                }

                int before = -1;
                for (int i = 0; i < modelLessons.size(); i++) {
                    if (modelLessons.get(i).getId().equals(id)) {
                        if (i != 0) {
                            before = i - 1;
                        }
                    }
                }

                if (before != -1) {
                    // A locked lesson only shows a toast, and the current lesson and its fields
                    // stay as they were.
                    if (modelLessons.get(before).isLock()) {
                        Toast.makeText(this, "شما اجازه دسترسی به درس قبلی را ندارید", Toast.LENGTH_LONG).show();
                    } else {
                        // The fields are copied so that the screen has values right away. check
                        // then fetches the lesson and overwrites them with the server's values.
                        id = modelLessons.get(before).getId();
                        Session = modelLessons.get(before).getSession();
                        EName = modelLessons.get(before).getEName();
                        PName = modelLessons.get(before).getPName();
                        Image = modelLessons.get(before).getImage();
                        Exam = modelLessons.get(before).getExam();
                        Link = modelLessons.get(before).getLink();
                        Grammar = modelLessons.get(before).getGrammar();
                        Conversation = modelLessons.get(before).getConversation();
                        check(id);
                    }
                }

                break;

            case R.id.img_play:

                // Toggling under lock keeps start and pause from running while a worker thread is
                // resetting or preparing the same player.
                synchronized (lock) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        img_play.setImageResource(R.drawable.icons_play_inside);


                    } else {
                        mediaPlayer.start();
                        // The seek loop stops whenever the player stops playing, so each start has
                        // to post it again.
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                        img_play.setImageResource(R.drawable.icon_pause);
                    }
                }

                break;

            case R.id.img_next:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    img_play.setImageResource(R.drawable.icons_play_inside);
                }

                // The size of the list is the value for no next lesson. With the list [a, b, c]
                // and id c, next stays 3 and nothing loads, while id b gives next 2.
                int next = modelLessons.size();
                for (int i = 0; i < modelLessons.size(); i++) {
                    if (modelLessons.get(i).getId().equals(id)) {
                        if (i != modelLessons.size() - 1) {
                            next = i + 1;
                        }
                    }
                }

                if (next != modelLessons.size()) {
                    if (modelLessons.get(next).isLock()) {
                        Toast.makeText(this, "شما اجازه دسترسی به درس بعدی را ندارید", Toast.LENGTH_LONG).show();
                    } else {
                        id = modelLessons.get(next).getId();
                        Session = modelLessons.get(next).getSession();
                        EName = modelLessons.get(next).getEName();
                        PName = modelLessons.get(next).getPName();
                        Image = modelLessons.get(next).getImage();
                        Exam = modelLessons.get(next).getExam();
                        Link = modelLessons.get(next).getLink();
                        Grammar = modelLessons.get(next).getGrammar();
                        Conversation = modelLessons.get(next).getConversation();

                        check(id);
                    }
                }

                break;

            case R.id.img_like:

                // Unliking removes every entry with the current id. Liking appends a ModelLesson
                // built from the current fields. In both cases the whole list is saved to "Like"
                // as JSON with apply, which writes in the background.
                if (like) {
                    like = false;
                    img_like.setImageResource(R.drawable.icons_like_day);
                    if (modelLike == null) {
                        modelLike = new ArrayList<>();
                    }
                    for (int i = 0; i < modelLike.size(); i++) {
                        if (modelLike.get(i).getId().equals(id)) {
                            modelLike.remove(i);
                        }
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Like", new Gson().toJson(modelLike));
                    editor.apply();

                } else {
                    like = true;
                    img_like.setImageResource(R.drawable.icons_like_day_active);
                    if (modelLike == null) {
                        modelLike = new ArrayList<>();
                    }
                    modelLike.add(new ModelLesson(id, Session, Image, EName, PName, desc, Link, Conversation, Grammar,
                            Exam, false, false, UserPoint));

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Like", new Gson().toJson(modelLike));
                    editor.apply();

                }

                break;

        }

    }

}
