/*
 * Runs a timed listening quiz: it fetches the question list for the requested type from a web API
 * with a bearer token, shows one question at a time in a horizontal snapping RecyclerView, plays
 * each question's audio and counts down its allowed seconds. check() fills modelQuestions and
 * calls changeMedia for the first question. changeMedia builds the countdown, prepares the audio
 * on a background thread, and starts both once the player is prepared. A tap on an option grades
 * the question and moves on after a delay, and a countdown that runs out moves on at once; after
 * the last question a score is computed and the result screen opens. modelQuestions, pos,
 * countDownTimer and the two players (guarded by playerLock) are shared by these paths and by the
 * onStop, onRestart and onDestroy lifecycle hooks.
 */
package ir.ralvilia.Activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.masoudss.lib.WaveformSeekBar;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.QuestionAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelQuestion;
import ir.ralvilia.R;
import ir.ralvilia.Utils.CustomLinearLayoutManager;
import ir.ralvilia.Utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuestion extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the launching intent; it picks the title, ends the request path in check(), and is
     * passed on to the result screen.
     */
    String type = "";
    /**
     * Filled by check(); the adapter is given this same list object, so every change here needs a
     * notifyDataSetChanged call to appear on screen.
     */
    List<ModelQuestion> modelQuestions = new ArrayList<>();
    /**
     * Holds the countdown of the question now playing; changeMedia cancels and replaces it, and
     * onStop cancels it and sets it to null.
     */
    CountDownTimer countDownTimer = null;
    String token = "";
    String id = "";
    /**
     * Index of the question whose countdown is running. A tap on an answer sets it to the next
     * index straight away, and the countdown's onFinish increments it after moving on.
     */
    public static int pos;
    public static RecyclerView recycler_view;
    public static QuestionAdapter questionAdapter;
    LottieAnimationView lottie_layer_name;
    SharedPreferences preferences;
    private AlertDialog dialog2;
    ImageView img_play;
    WaveformSeekBar waveformSeekBar;
    Thread thread;
    /**
     * mediaPlayer plays the question audio; mediaPlayer2 plays the short countdown sound started
     * in the last seconds.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaPlayer mediaPlayer2 = new MediaPlayer();
    // Held by the loader thread while it resets, loads and replaces the players, and by the UI
    // thread around each use of them, so neither sees a player the other is changing.
    private final Object playerLock = new Object();
    Runnable updateSeekBarTime;
    Handler durationHandler = new Handler();
    /**
     * Last playback position in milliseconds, copied to the waveform seek bar each time the poller
     * runs.
     */
    double timeElapsed = 0;
    ImageView img_close;
    public static LinearProgressIndicator indicator;
    public static TextView txt_number, txt_title, txt_timer;
    /**
     * Checked by the loader thread in changeMedia; onStop clears it and onRestart sets it again.
     */
    boolean run = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_question);

        YandexMetrica.reportEvent("Questions");
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        if (getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }
        // With no extras, type stays "" and the else branch below chooses the title.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type");
        }

        recycler_view = findViewById(R.id.recycler_view1);
        lottie_layer_name = findViewById(R.id.lottie_layer_name);
        img_play = findViewById(R.id.img_play);
        waveformSeekBar = findViewById(R.id.waveformSeekBar);
        indicator = findViewById(R.id.progress);
        img_close = findViewById(R.id.img_close);
        txt_number = findViewById(R.id.txt_number);
        txt_title = findViewById(R.id.txt_title);
        txt_timer = findViewById(R.id.txt_timer);

        // The token read here is sent as the Authorization header of each question request.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        id = preferences.getString("id", "");
        token = preferences.getString("token", "");
        if (type.equals("first")) {
            txt_title.setText("آزمون تعیین سطح");
        } else {
            txt_title.setText("آزمون پایانی");
        }

        lottie_layer_name.setAnimation("lotties/start.json");
        lottie_layer_name.playAnimation();

        // The click callback handles only the four option cards. Grading compares the question's
        // getCorrect() value (1 to 4) with the card index: the matching card stores status
        // "correct", any other stores "wrong", and setAnswer records the tapped index in either
        // case.
        questionAdapter = new QuestionAdapter(this, modelQuestions, (v, position) -> {
            if (v.getId() == R.id.card_option1 || v.getId() == R.id.card_option2 || v.getId() == R.id.card_option3 || v.getId() == R.id.card_option4) {
                // Only questions still marked "null" react, so a second tap on a graded question
                // does nothing.
                if (modelQuestions.get(position).getStatus().equals("null")) {
                    // pos points at the next question from this moment, so onRestart during the
                    // delay below restarts the next question rather than this one.
                    pos = position + 1;
                    txt_timer.setVisibility(View.GONE);
                    if (lottie_layer_name.isAnimating()) {
                        lottie_layer_name.pauseAnimation();
                    }
                    // A getCorrect() value outside 1 to 4 matches no case: the status stays
                    // "null", but the timer is still cancelled and the quiz still moves on, and
                    // the question counts as neither right nor wrong.
                    switch (modelQuestions.get(position).getCorrect()) {
                        case 1:
                            switch (v.getId()) {
                                case R.id.card_option1:
                                    lottie_layer_name.setAnimation("lotties/sahih.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("correct");
                                    modelQuestions.get(position).setAnswer(1);
                                    break;
                                case R.id.card_option2:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(2);
                                    break;
                                case R.id.card_option3:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(3);
                                    break;
                                case R.id.card_option4:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(4);
                                    break;
                            }
                            break;
                        case 2:
                            switch (v.getId()) {
                                case R.id.card_option1:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(1);
                                    break;
                                case R.id.card_option2:
                                    lottie_layer_name.setAnimation("lotties/sahih.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("correct");
                                    modelQuestions.get(position).setAnswer(2);
                                    break;
                                case R.id.card_option3:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(3);
                                    break;
                                case R.id.card_option4:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(4);
                                    break;
                            }
                            break;
                        case 3:
                            switch (v.getId()) {
                                case R.id.card_option1:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(1);
                                    break;
                                case R.id.card_option2:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(2);
                                    break;
                                case R.id.card_option3:
                                    lottie_layer_name.setAnimation("lotties/sahih.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("correct");
                                    modelQuestions.get(position).setAnswer(3);
                                    break;
                                case R.id.card_option4:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(4);
                                    break;
                            }
                            break;
                        case 4:
                            switch (v.getId()) {
                                case R.id.card_option1:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(1);
                                    break;
                                case R.id.card_option2:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(2);
                                    break;
                                case R.id.card_option3:
                                    lottie_layer_name.setAnimation("lotties/qalat.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("wrong");
                                    modelQuestions.get(position).setAnswer(3);
                                    break;
                                case R.id.card_option4:
                                    lottie_layer_name.setAnimation("lotties/sahih.json");
                                    lottie_layer_name.setSpeed(1);
                                    modelQuestions.get(position).setStatus("correct");
                                    modelQuestions.get(position).setAnswer(4);
                                    break;
                            }
                            break;
                    }
                    lottie_layer_name.playAnimation();
                    // Cancelling the countdown keeps its onFinish from also moving on while the
                    // delayed step below is pending.
                    countDownTimer.cancel();
                    synchronized (playerLock) {
                        // Resetting both players stops the question audio and any countdown sound
                        // the moment an answer is chosen.
                        mediaPlayer.reset();
                        mediaPlayer2.reset();
                    }
                    // Redraws the list so the adapter can show the graded status of the tapped
                    // question.
                    questionAdapter.notifyDataSetChanged();
                    // The 5 second delay lets the feedback animation play before the next question
                    // or the result screen replaces it. onDestroy removes it if the screen closes
                    // first.
                    durationHandler.postDelayed(() -> {
                        // Example with 10 questions: answering index 4 scrolls to index 5, sets
                        // the bar to 6 and shows "6/10", and changeMedia starts that question's
                        // audio and countdown.
                        if (position != modelQuestions.size() - 1) {
                            recycler_view.scrollToPosition(position + 1);
                            indicator.setProgress(position + 2);
                            txt_number.setText(position + 2 + "/" + modelQuestions.size());
                            changeMedia(modelQuestions.get(position + 1).getQuestion(), String.valueOf(modelQuestions.get(position + 1).getTime()));
                        } else {
                            int right = 0;
                            int wrong = 0;
                            for (int i = 0; i < modelQuestions.size(); i++) {
                                if (modelQuestions.get(i).getStatus().equals("correct")) {
                                    right += 1;
                                }
                                if (modelQuestions.get(i).getStatus().equals("wrong")) {
                                    wrong += 1;
                                }
                            }
                            // a correct answer is worth 3, a wrong one costs 1; result as a percentage
                            int finalRight = right * 3;
                            int finalPoint = (finalRight - wrong);
                            // The float cast keeps the division from truncating. Example with 10
                            // questions, 7 correct, 2 wrong and 1 unanswered: (21 − 2) / 30 × 100
                            // = 63.33, cast down to 63. All 10 wrong gives −10 / 30 × 100, cast to
                            // −33.
                            float f = (float) finalPoint / (modelQuestions.size() * 3) * 100;
                            int point = (int) f;
                            Intent intent = new Intent(G.context, ActivityResultQuestion.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", type);
                            bundle.putString("point", String.valueOf(point));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                        questionAdapter.notifyDataSetChanged();
                    }, 5000);
                }
            }
        });
        // The horizontal layout and the PagerSnapHelper below show one question card at a time;
        // the code moves between questions with scrollToPosition.
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(customLinearLayoutManager);
        recycler_view.setAdapter(questionAdapter);
        run = true;
        pos = 0;

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recycler_view);

        // Starts loading the questions; everything after this line only wires up listeners, so it
        // runs before any network reply can arrive.
        check();
        // Polls the question player every 100 ms and moves the seek bar to its position. It stops
        // rescheduling itself once playback stops, and the play button or the prepared listener
        // posts it again.
        updateSeekBarTime = new Runnable() {
            public void run() {
                synchronized (playerLock) {
                    if (mediaPlayer.isPlaying()) {
                        timeElapsed = mediaPlayer.getCurrentPosition();
                        waveformSeekBar.setProgress((int) timeElapsed);
                        durationHandler.postDelayed(this, 100);
                    }
                }
            }
        };

        // Returns the seek bar and the play icon to their start state when the question audio
        // finishes.
        mediaPlayer.setOnCompletionListener(mp -> {
            waveformSeekBar.setProgress(0);
            img_play.setImageResource(R.drawable.icon_play);
        });

        // Only drags by the user seek the player; progress set by the poller has fromUser false
        // and is ignored here.
        waveformSeekBar.setOnProgressChanged((waveformSeekBar, progress, fromUser) -> {
            if (fromUser)
                synchronized (playerLock) {
                    mediaPlayer.seekTo((int) progress);
                }
        });
        img_play.setOnClickListener(this);
        img_close.setOnClickListener(this);

    }

    /**
     * With a network, it fetches the questions for type, rebuilds modelQuestions and starts the
     * first question. Without one, or on a failed or unparsable reply, it shows the retry dialog,
     * whose retry button calls this method again.
     */
    public void check() {
        if (Connected()) {

            // Cleared before the request so a retry does not append a second copy of the list.
            modelQuestions.clear();
            // Each call builds a new Volley queue; the reply and error callbacks run on the main
            // thread.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://media.learnhub.example"
                    + "/api/v1/questions/" + type, s -> {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        // This local id hides the field of the same name inside the loop.
                        int id = jsonObject1.getInt("id");
                        String question = jsonObject1.getString("question");
                        // The API returns a relative path for the question audio, so it is joined
                        // to the storage base here to make a full URL.
                        question = "https://media.learnhub.example/storage/" + question;
                        String option1 = jsonObject1.getString("option1");
                        String option2 = jsonObject1.getString("option2");
                        String option3 = jsonObject1.getString("option3");
                        String option4 = jsonObject1.getString("option4");
                        String answer = jsonObject1.getString("answer");
                        String time = jsonObject1.getString("time");
                        // answer and time arrive as strings and are parsed to ints; each question
                        // starts unanswered with status "null".
                        modelQuestions.add(new ModelQuestion(id, question, option1, option2, option3, option4,
                                Integer.parseInt(answer), Integer.parseInt(time), false, "null"));
                    }
                    questionAdapter.notifyDataSetChanged();
                    // The progress bar counts questions, so its maximum is the list size and the
                    // first question sets it to 1.
                    indicator.setMax(modelQuestions.size());
                    indicator.setProgress(1);
                    txt_number.setText("1/" + modelQuestions.size());
                    lottie_layer_name.pauseAnimation();
                    // The first question's audio and timer start here. An empty data array has no
                    // first question, so the retry dialog is shown instead.
                    if (modelQuestions.isEmpty()) {
                        AlertDialog();
                    } else {
                        changeMedia(modelQuestions.get(0).getQuestion(), String.valueOf(modelQuestions.get(0).getTime()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    lottie_layer_name.pauseAnimation();
                    AlertDialog();
                }
            },
                    error -> {
                        // A failed request stops the start animation and shows the retry dialog.
                        lottie_layer_name.pauseAnimation();
                        AlertDialog();
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            // Turning caching off makes each call of check(), retries included, fetch a fresh
            // list.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else {
            AlertDialog();
        }
    }

    /**
     * Shows a modal warning with retry and exit. Exit closes the screen, and retry dismisses the
     * dialog and runs check() again.
     */
    private void AlertDialog() {
        // no dialog for a screen that is closing (a late failed reply)
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogview = inflater.inflate(R.layout.dialog_warning, null);
        final AppCompatButton bt_close = dialogview.findViewById(R.id.bt_close);
        final AppCompatButton bt_retry = dialogview.findViewById(R.id.bt_retry);
        final TextView content = dialogview.findViewById(R.id.content);

        builder.setView(dialogview);
        dialog2 = builder.create();

        // Applies the dialog animation style and a transparent window background so only the
        // inflated layout is visible.
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(v -> finish());


        bt_retry.setOnClickListener(v -> {
            dialog2.dismiss();
            check();
        });
        // Not cancelable, so back or an outside tap cannot dismiss it; the user has to choose
        // retry or exit.
        dialog2.setCancelable(false);
        dialog2.show();

    }

    /**
     * Treats any active network as connected; a missing ConnectivityManager or no active network
     * counts as offline.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return info != null;
    }

    /**
     * Starts one question: link is its audio URL and timer its allowed seconds as a string. It
     * swaps in the timer animation, replaces the countdown, and hands loading of the audio to a
     * background thread. The countdown and playback begin only when the player reports it is
     * prepared, or at once if loading throws IOException.
     */
    public void changeMedia(String link, String timer) {
        if (lottie_layer_name.isAnimating()) {
            lottie_layer_name.pauseAnimation();
        }
        lottie_layer_name.setAnimation("lotties/timer.json");
        // Slows the timer animation in proportion to the question's seconds: 20 seconds gives
        // speed 0.05, twenty times its normal length.
        float x = (float) (1.0 / Integer.parseInt(timer));
        lottie_layer_name.setSpeed(x);
        lottie_layer_name.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Cancels any countdown still running, so two countdowns never move the quiz on at the
        // same time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks once a second over the question's whole time; 15 seconds gives a 15000 ms
        // countdown.
        countDownTimer = new CountDownTimer(Long.parseLong(timer) * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 9999 ms left shows "9".
                txt_timer.setText(String.valueOf((millisUntilFinished) / 1000));
                // The countdown sound starts on the tick that shows 3 seconds left.
                if ((millisUntilFinished / 1000) == 3) {
                    synchronized (playerLock) {
                        mediaPlayer2.start();
                    }
                }
            }

            // Time ran out without an answer, so the question keeps status "null" and counts as
            // neither right nor wrong.
            public void onFinish() {
                synchronized (playerLock) {
                    mediaPlayer2.reset();
                }
                // Example: with 10 questions and pos 3, it scrolls to index 4, sets the bar to 5,
                // shows "5/10", starts question 4 and then sets pos to 4.
                if (pos != modelQuestions.size() - 1) {
                    recycler_view.scrollToPosition(pos + 1);
                    indicator.setProgress(pos + 2);
                    txt_number.setText(pos + 2 + "/" + modelQuestions.size());
                    changeMedia(modelQuestions.get(pos + 1).getQuestion(), String.valueOf(modelQuestions.get(pos + 1).getTime()));
                    pos += 1;
                } else {
                    // After the last question the score is computed the same way as on the answer
                    // path: 5 questions all correct gives 15 / 15 × 100 = 100.
                    int right = 0;
                    int wrong = 0;
                    for (int i = 0; i < modelQuestions.size(); i++) {
                        if (modelQuestions.get(i).getStatus().equals("correct")) {
                            right += 1;
                        }
                        if (modelQuestions.get(i).getStatus().equals("wrong")) {
                            wrong += 1;
                        }
                    }
                    int finalRight = right * 3;
                    int finalPoint = (finalRight - wrong);
                    float f = (float) finalPoint / (modelQuestions.size() * 3) * 100;
                    int point = (int) f;
                    Intent intent = new Intent(G.context, ActivityResultQuestion.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    bundle.putString("point", String.valueOf(point));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        };

        // Runs once the question audio is prepared, so the countdown, the timer animation and the
        // seek bar polling all start together with the sound. The seek bar's maximum is the audio
        // length in milliseconds, matching the positions the poller writes.
        mediaPlayer.setOnPreparedListener(mp -> {
            synchronized (playerLock) {
                countDownTimer.start();
                mediaPlayer.start();
                durationHandler.postDelayed(updateSeekBarTime, 100);
                txt_timer.setVisibility(View.VISIBLE);
                lottie_layer_name.playAnimation();
                waveformSeekBar.setMaxProgress(mediaPlayer.getDuration());
                waveformSeekBar.setProgress(0);
                img_play.setImageResource(R.drawable.icons_pause);
            }
        });
        // Loads the audio off the main thread because prepare() blocks until the remote source is
        // ready.
        thread = new Thread() {
            @Override
            public void run() {
                // run is cleared in onStop, when the players are reset, and set again in onRestart.
                // A thread started in between skips loading into them.
                synchronized (playerLock) {
                    if (run) {
                        try {
                            Uri url = Uri.parse(link);
                            // Stops the previous question's audio before both players are reset
                            // for the new one.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            mediaPlayer.reset();
                            mediaPlayer2.reset();
                            // The icon and waveform are view changes, so they are posted to the
                            // main thread; the waveform is drawn from the same link that is being
                            // loaded.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_play.setImageResource(R.drawable.icon_play);
                                    waveformSeekBar.setSampleFrom(link);
                                }
                            });
                            // Sets the player to the music stream before its data source is set.
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(ActivityQuestion.this, url);
                            mediaPlayer.prepare();

                            // Looks up the countdown sound by its raw resource name in this app's
                            // package.
                            int id = getResources().getIdentifier("second", "raw", getPackageName());
                            // Replaces mediaPlayer2, released first, with a newly created player.
                            // MediaPlayer.create returns it already prepared, so onTick can call
                            // start() directly.
                            mediaPlayer2.release();
                            mediaPlayer2 = MediaPlayer.create(ActivityQuestion.this, id);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The question cannot be heard, but its countdown still runs so the
                            // quiz moves on. onStop clears countDownTimer if the screen left.
                            runOnUiThread(() -> {
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                    txt_timer.setVisibility(View.VISIBLE);
                                    lottie_layer_name.playAnimation();
                                }
                            });
                        }
                    }
                }
            }
        };
        thread.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending move to the next question or the result screen, then frees the players.
        durationHandler.removeCallbacksAndMessages(null);
        synchronized (playerLock) {
            mediaPlayer.release();
            mediaPlayer2.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Cancels the countdown and seek bar polling, then stops the players. They are kept for
        // onRestart and released in onDestroy.
        durationHandler.removeCallbacks(updateSeekBarTime);
        synchronized (playerLock) {
            run = false;
            mediaPlayer.reset();
            mediaPlayer2.reset();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the countdown and stopped the sound: the question on screen starts again.
        run = true;
        if (pos < modelQuestions.size()) {
            changeMedia(modelQuestions.get(pos).getQuestion(), String.valueOf(modelQuestions.get(pos).getTime()));
        }
    }

    /**
     * Back closes the quiz; onStop and onDestroy then stop the countdown and release the players.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to the views this screen
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Handles the play button and the close button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the question audio. Starting it again also restarts the seek bar poller,
            // which stops on its own while playback is paused.
            case R.id.img_play:
                synchronized (playerLock) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        img_play.setImageResource(R.drawable.icon_play);
                    } else {
                        mediaPlayer.start();
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                        img_play.setImageResource(R.drawable.icons_pause);
                    }
                }
                break;
            // Closes the quiz without opening the result screen.
            case R.id.img_close:
                this.finish();
                break;
        }
    }
}
