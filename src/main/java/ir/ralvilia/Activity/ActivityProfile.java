/*
 * Shows a user's profile screen. Each time the screen resumes, it fetches the profile for the user
 * id and bearer token kept in default shared preferences, writes some fields back to those
 * preferences, and fills in the name, rank, study time, test scores and avatars. When access is
 * "0", it takes the stored last-login time, moves it one day ahead and, while between zero and
 * twelve hours remain, shows a countdown that updates once a second. The values loaded by check()
 * are shared with onClick, which passes them to the ranking, question and edit screens. A
 * four-step guided tour runs on the first visit, and onDestroy stops the request queue, the
 * countdown and the image loader.
 */
package ir.ralvilia.Activity;

import android.annotation.SuppressLint;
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
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * Handles clicks for the views registered at the end of onCreate by switching on the view id in
 * onClick.
 */
public class ActivityProfile extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back;
    CircleImageView img_avatar, img_avatar2;
    ConstraintLayout cs_more, cs_rate;
    TextView txt_title, txt_rate, txt_name, txt_timer, txt_free, txt_sath, txt_final, txt_package, txt_name_rate, txt_number, txt_hour;
    CardView card_edit, card_sath, card_buy, card_final;
    SharedPreferences preferences;
    /**
     * These profile values start empty and are overwritten by each successful check(); onClick
     * reads whatever was loaded last.
     */
    String username = "";
    String userid = "";
    String token = "";
    String name = "";
    String family = "";
    String image = "";
    String email = "";
    String access = "";
    /**
     * Starts as "0" so that Integer.parseInt in onClick still works before any profile has
     * arrived; it is shown divided by 60 with integer division, so "150" becomes 2.
     */
    String hours = "0";
    int rank = 0;
    /**
     * A new progress dialog is created on every check() call and dismissed on the success,
     * parse-failure and network-error paths.
     */
    ProgressDialog pd;
    /**
     * Created lazily by the first check() call, reused on later resumes, and stopped in onDestroy.
     */
    RequestQueue queue;
    /**
     * Kept as a field so the next resume and onDestroy can cancel a countdown that is still
     * running.
     */
    CountDownTimer timer;
    private AlertDialog dialog2;
    public static Picasso picasso;
    public static OkHttpClient picassoClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        YandexMetrica.reportEvent("Profile");

        /*set color notifBar*/
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        // The theme flag lives in its own preferences file and defaults to false, so the light
        // status-bar style applies unless dark mode was stored.
        SharedPreferences themePreferences = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        /*check night mode or not*/
        boolean isDarkModeOn = themePreferences.getBoolean("isDarkModeOn", false);
        /*check light or dark*/
        if (isDarkModeOn) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        img_back = findViewById(R.id.img_back);
        cs_more = findViewById(R.id.cs_more);
        cs_rate = findViewById(R.id.cs_rate);
        card_final = findViewById(R.id.card_final);
        card_sath = findViewById(R.id.card_sath);
        card_edit = findViewById(R.id.card_edit);
        txt_title = findViewById(R.id.txt_title);
        txt_name = findViewById(R.id.txt_name);
        txt_free = findViewById(R.id.txt_free);
        txt_timer = findViewById(R.id.txt_timer);
        txt_sath = findViewById(R.id.txt_sath);
        txt_final = findViewById(R.id.txt_final);
        txt_rate = findViewById(R.id.txt_rate);
        txt_name_rate = findViewById(R.id.txt_name_rate);
        txt_hour = findViewById(R.id.txt_hour);
        txt_number = findViewById(R.id.txt_number);
        txt_package = findViewById(R.id.txt_package);
        img_avatar = findViewById(R.id.img_avatar);
        img_avatar2 = findViewById(R.id.img_avatar2);
        card_buy = findViewById(R.id.card_buy);

        txt_title.setTypeface(G.font2);
        txt_rate.setTypeface(G.font2);
        txt_name.setTypeface(G.font, Typeface.BOLD);
        txt_sath.setTypeface(G.font);
        txt_final.setTypeface(G.font);

        // The login values are read from default preferences, and missing keys become empty
        // strings. The request in check() then uses those empty values as they are.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        username = preferences.getString("username", "");
        email = preferences.getString("email", "");
        userid = preferences.getString("id", "");
        token = preferences.getString("token", "");

        // Rebuilt on every onCreate and shut down in onDestroy; the static fields keep only the most
        // recent instance.
        picassoClient = new OkHttpClient();
        picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(picassoClient)).build();


        // The tour flag is kept in a separate "Prefs" file; its default of true means a first
        // visit.
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor viewEdit = sharedPreferences.edit();
        boolean isFirstRun = sharedPreferences.getBoolean("FIRSTRUNProfile", true);
        // Each GuideView's listener builds and shows the next one when the current one is
        // dismissed, so the four hints appear in turn over the edit, placement-test, final-test
        // and ranking views.
        if (isFirstRun) {
            /*show showcase 1*/
            new GuideView.Builder(this)
                    .setTitle("ویرایش اطلاعات")
                    .setContentText("از این قسمت اطلاعات کاربری خود را تکمیل کنید")
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(card_edit)
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setContentTypeFace(G.font)
                    .setTitleTypeFace(G.font)
                    .setGuideListener(view -> new GuideView.Builder(this)
                            .setTitle("آزمون تعیین سطح")
                            .setContentText("بعد از تکمیل اطلاعات کاربری از این قسمت به آزمون تعیین سطح دسترسی داشته باشید")
                            .setGravity(Gravity.center)
                            .setDismissType(DismissType.anywhere)
                            .setTargetView(card_sath)
                            .setContentTextSize(14)
                            .setTitleTextSize(16)
                            .setContentTypeFace(G.font)
                            .setTitleTypeFace(G.font)
                            .setGuideListener(view12 -> new GuideView.Builder(this)
                                    .setTitle("آزمون پایانی")
                                    .setContentText("بعد از اتمام درس ها در این آزمون شرکت کن و خودت رو بسنج")
                                    .setGravity(Gravity.center)
                                    .setDismissType(DismissType.anywhere)
                                    .setTargetView(card_final)
                                    .setContentTextSize(14)
                                    .setTitleTextSize(16)
                                    .setContentTypeFace(G.font)
                                    .setTitleTypeFace(G.font)
                                    .setGuideListener(view1 -> new GuideView.Builder(this)
                                            .setTitle("رتبه بندی")
                                            .setContentText("رتبه بندی بر اساس زمان مطالعه شما انجام خواهد شد")
                                            .setGravity(Gravity.center)
                                            .setDismissType(DismissType.anywhere)
                                            .setTargetView(cs_rate)
                                            .setContentTextSize(14)
                                            .setTitleTextSize(16)
                                            .setContentTypeFace(G.font)
                                            .setTitleTypeFace(G.font)
                                            .setGuideListener(view13 -> {
                                                // The flag is written only inside the last listener,
                                                // so leaving before the fourth hint is dismissed
                                                // makes the tour start again on the next visit.
                                                viewEdit.putBoolean("FIRSTRUNProfile", false);
                                                viewEdit.apply();
                                            }).build().show()).build().show()).build().show()).build().show();

        }

        img_back.setOnClickListener(this);
        card_buy.setOnClickListener(this);
        cs_more.setOnClickListener(this);
        card_sath.setOnClickListener(this);
        card_final.setOnClickListener(this);
        card_edit.setOnClickListener(this);

    }

    /**
     * Loads the profile and updates the whole screen. When no active network is reported, it shows
     * the retry dialog instead, and that dialog calls back into this method.
     */
    public void check() {
        if (Connected()) {

            pd = new ProgressDialog(ActivityProfile.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            // Creating the queue only once keeps a single queue across resumes, so onDestroy has
            // exactly one queue to stop.
            if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());
            // The response listener runs on the main thread, which is why it can update views and
            // the countdown directly.
            StringRequest postRequest = new StringRequest(StringRequest.Method.GET, "https://panel.example/api/v1/profile/me/" + userid, response -> {
                try {
                    JSONObject object2 = new JSONObject(response);
                    // The fields are expected under a top-level "data" object; a missing key
                    // throws JSONException, which the catch below handles by only dismissing the
                    // progress dialog.
                    JSONObject object = object2.getJSONObject("data");

                    rank = object.getInt("rank");
                    name = object.getString("name");
                    family = object.getString("family");
                    // A null email from the server keeps the value read from preferences, and the
                    // card_sath and card_final checks in onClick depend on it.
                    if (!object.isNull("email")) {
                        email = object.getString("email");
                    }
                    // Without an image, the field keeps its previous value (empty at first) and
                    // both avatars keep whatever the layout gives them.
                    if (!object.isNull("image")) {
                        image = "https://panel.example/storage/" + object.getString("image");

                        picasso.setLoggingEnabled(true);

                        // The same URL is loaded into both avatars; the callbacks are empty, so a
                        // failed load leaves the view unchanged without any message.
                        picasso.load(image).noFade().into(img_avatar, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception ex) {

                            }
                        });

                        picasso.load(image).noFade().into(img_avatar2, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception ex) {

                            }
                        });

                    }


                    String login_time = object.getString("date_of_login");
                    hours = object.getString("hours");
                    int first = object.getInt("first");
                    int Final = object.getInt("final");
                    access = object.getString("access");
                    // The loaded values are written back to default preferences. "pay" is true
                    // only when access is exactly "1".
                    preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access", access);
                    editor.putString("fname", name + " " + family);
                    editor.putString("email", email);
                    editor.putString("image", image);
                    editor.putString("date_of_login", login_time);
                    editor.putString("hours", hours);
                    if (access.equals("1")) {
                        editor.putBoolean("pay", true);
                    } else editor.putBoolean("pay", false);
                    editor.apply();

                    // The all-zero timestamp marks a user with no recorded login, which takes the
                    // else branch that hides the timer.
                    if (!((login_time).equals("0000-00-00 00:00:00"))) {

                        // split date_of_login into date and time
                        String[] split = login_time.split(" ");
                        // Expects "yyyy-MM-dd HH:mm:ss": the space separates the date from the
                        // time, and the hyphens and colons separate their parts.
                        String date = split[0];
                        String time = split[1];

                        // convert the Gregorian date to the Persian calendar
                        PersianDate persianDate1 = new PersianDate();
                        PersianDateFormat persianDateFormat1 = new PersianDateFormat("Y/m/d H:i:s");
                        String maze = persianDateFormat1.format(persianDate1);
                        String[] splitpersion = date.split("-");
                        String year = splitpersion[0];
                        String month = splitpersion[1];
                        String day = splitpersion[2];

                        // Returns the Shamsi year, month and day for the Gregorian login date;
                        // these are applied to persianDate1 further down.
                        int[] convert_shamsi = persianDate1.gregorian_to_jalali(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));


                        // convert the login time from Tehran time to the device time zone
                        String timeIRST = time;
                        String[] splitTimeIRST = timeIRST.split(":");
                        String ss = splitTimeIRST[0];
                        String mm = splitTimeIRST[1];
                        String ms = splitTimeIRST[2];
                        SimpleDateFormat timeFormatter2 = new SimpleDateFormat("HH:mm:ss");
                        // Parses the time of day in the Tehran zone and then reformats it in the
                        // device zone. Because only a time is parsed, the offsets applied are
                        // those for the epoch date.
                        timeFormatter2.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                        // The parsed time of day is formatted again in the device zone, giving the
                        // login time as the device would show it.
                        Date t = timeFormatter2.parse(ss + ":" + mm + ":" + ms);
                        timeFormatter2.setTimeZone(TimeZone.getDefault());
                        String irsttime = timeFormatter2.format(t);

                        // These parts of the formatted device-zone time become the hour, minute
                        // and second of persianDate1.
                        String[] splittime = irsttime.split(":");
                        String hour = splittime[0];
                        String minute = splittime[1];
                        String second = splittime[2];

                        // add day //////////////
                        persianDate1.setShYear(convert_shamsi[0]);
                        persianDate1.setShMonth(convert_shamsi[1]);
                        persianDate1.setShDay(convert_shamsi[2]);

                        persianDate1.addDay((long) 1);

                        // faToEn turns any Persian digits in the formatted time into ASCII so that
                        // Integer.parseInt can read them.
                        persianDate1.setHour(Integer.parseInt(faToEn(hour)));
                        persianDate1.setMinute(Integer.parseInt(faToEn(minute)));
                        persianDate1.setSecond(Integer.parseInt(faToEn(second)));


                        // current Persian date
                        PersianDate persianDate = new PersianDate();
                        PersianDateFormat persianDateFormat = new PersianDateFormat("Y/m/d H:i:s");
                        String m = persianDateFormat.format(persianDate);

                        // check the remaining free subscription time
                        if (access.equals("0")) {
                            // Both moments go through the same formula, so i is persianDate1 minus
                            // now in milliseconds.
                            long d1inms = (persianDate1.toDate().getTime() + (persianDate1.getHour() * 60 * 60 * 1000) + (persianDate1.getMinute() * 60 * 1000) + (persianDate1.getSecond() * 1000));
                            long d2inms = (persianDate.toDate().getTime() + (persianDate.getHour() * 60 * 60 * 1000) + (persianDate.getMinute() * 60 * 1000) + (persianDate.getSecond() * 1000));
                            long i = d1inms - d2inms;// i  == mili second

                            // 43200000 is 12 × 60 × 60 × 1000, twelve hours. A difference of more
                            // than that, or below zero, hides the free-period labels; anything
                            // from 0 to 12 hours starts the countdown.
                            if ((i > 43200000) || (i < 0)) {
                                txt_free.setText("بدون اشتراک");
                                txt_timer.setVisibility(View.GONE);
                                txt_free.setVisibility(View.GONE);
                            } else {
                                /*less than 12 hours of free subscription left*/
                                txt_free.setText("اشتراک رایگان 12 ساعته");
                                txt_timer.setVisibility(View.VISIBLE);
                                txt_free.setVisibility(View.VISIBLE);

                                // Counts down from i and updates the label once a second; the
                                // previous resume's countdown is cancelled first.
                                if (timer != null) timer.cancel();
                                // Counts down for exactly i milliseconds, so the countdown
                                // finishes when persianDate1 is reached.
                                timer = new CountDownTimer(i, 1000) {
                                    @SuppressLint("SetTextI18n")
                                    public void onTick(long millisUntilFinished) {
                                        // Whole days are dropped first and the rest is split into
                                        // hours, minutes and seconds. For example, 5,000,000 ms
                                        // gives 1 h, then 1,400,000 ms leaves 23 min and 20 s,
                                        // shown as "01 : 23 : 20".
                                        long days = 1000 * 60 * 60 * 24;

                                        long leavedFromDays = millisUntilFinished - ((millisUntilFinished / days) * days);
                                        long hours = leavedFromDays / (1000 * 60 * 60);

                                        long leavedFromHours = leavedFromDays - (1000 * 60 * 60 * hours);

                                        long minutes = leavedFromHours / (1000 * 60);

                                        long leavedFromMin = leavedFromHours - (1000 * 60 * minutes);
                                        long seconds = leavedFromMin / (1000);


                                        String h = hours < 10 ? "0" + hours : hours + "";
                                        String m = minutes < 10 ? "0" + minutes : minutes + "";
                                        String s = seconds < 10 ? "0" + seconds : seconds + "";


                                        txt_timer.setText(h + " : " + m + " : " + s);
                                    }

                                    @SuppressLint("NewApi")
                                    public void onFinish() {
                                        // At zero it switches to the same hidden state as the
                                        // out-of-range branch above.
                                        txt_free.setText("بدون اشتراک");
                                        txt_timer.setVisibility(View.GONE);
                                        txt_free.setVisibility(View.GONE);
                                    }
                                }.start();
                            }
                            // Both the countdown branch and the out-of-range branch lead here, so
                            // every user with access "0" and a recorded login gets the same
                            // package label and a hidden buy card.
                            txt_package.setText("خرید فصل ها");
                            card_buy.setVisibility(View.GONE);
                        } else {
                            // Any access value other than "0" hides the free-period timer
                            // entirely.
                            txt_free.setVisibility(View.GONE);
                            txt_timer.setVisibility(View.GONE);
                        }


                    } else {
                        /*not loged in yet*/
                        txt_timer.setVisibility(View.GONE);
                        if (access.equals("0")) {
                            txt_package.setText("خرید فصل ها");
                            card_buy.setVisibility(View.GONE);
                        }

                    }


                    // Uses integer division, so "59" shows 0 and "120" shows 2; onClick passes the
                    // ranking screen the same figure.
                    int studyHours = Integer.parseInt(hours) / 60;
                    txt_name.setText(name + " " + family);
                    txt_name_rate.setText(name + " " + family);
                    txt_number.setText(String.valueOf(rank));
                    txt_hour.setText(String.valueOf(studyHours));
                    // A score of 404 means the test has not been taken: its card stays visible so
                    // the user can open it. Any other value is shown out of 100 and the card is
                    // hidden.
                    if (first == 404) {
                        txt_sath.setText("بدون نمره");
                        card_sath.setVisibility(View.VISIBLE);
                    } else {
                        card_sath.setVisibility(View.GONE);
                        txt_sath.setText(first + "/ 100");
                    }
                    if (Final == 404) {
                        txt_final.setText("بدون نمره");
                        card_final.setVisibility(View.VISIBLE);
                    } else {
                        card_final.setVisibility(View.GONE);
                        txt_final.setText(Final + "/ 100");
                    }

                    // Dismissed only after every view update, so the dialog covers the whole
                    // refresh.
                    pd.dismiss();

                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }, error -> pd.dismiss()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    final Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            // Turning off the cache makes each resume ask the server again, so scores and time
            // come back fresh after returning from other screens.
            postRequest.setShouldCache(false);
            queue.add(postRequest);

        } else {
            // With no active network, nothing is requested; the dialog's retry button is the only
            // way to try again.
            AlertDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also reloads the profile after returning from the edit or
        // question screens.
        check();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue and cancelling the timer keep pending responses and ticks from
        // touching views after the activity is gone.
        if (queue != null) queue.stop();
        if (timer != null) timer.cancel();
        // Shuts down the instance this activity built in onCreate.
        picasso.shutdown();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the views this activity inflates go through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Replaces each Persian digit with its ASCII digit and leaves all other characters as they
     * are; for example, "۰۹" becomes "09".
     */
    public static String faToEn(String string) {
        return string
                .replace("۰", "0")
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9");
    }

    /*alert dialog messages*/
    private void AlertDialog() {
        // Builds the offline dialog from a custom layout. It is kept in dialog2 so that the retry
        // button can dismiss it before calling check() again.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProfile.this);
        final View customLayout = LayoutInflater.from(ActivityProfile.this).inflate(R.layout.dialog_warning, null);
        builder.setView(customLayout);
        AppCompatButton bt_close = customLayout.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = customLayout.findViewById(R.id.bt_retry);
        TextView content = customLayout.findViewById(R.id.content);

        dialog2 = builder.create();
        // Gives the window the dialog animation style and a transparent background, so only the
        // custom layout's own shape is drawn.
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        // Close finishes the whole activity instead of just dismissing the dialog.
        bt_close.setOnClickListener(v -> finish());

        // Retry dismisses first, so if the network is still missing, check() opens a fresh dialog
        // rather than stacking a second one on this one.
        bt_retry.setOnClickListener(v -> {
            dialog2.dismiss();
            check();
        });

        // Not cancelable, so the user has to choose retry or close.
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * True whenever the system reports an active network; it does not test whether the server can
     * be reached. A missing ConnectivityManager counts as offline.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }

    @Override
    public void onClick(View v) {
        // Each case reads fields as they are at click time, which may still be their initial
        // values if check() has not yet returned.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.cs_more:
                // Passes the loaded rank, the display name, the avatar URL and the converted hours
                // to the ranking screen.
                Intent intent2 = new Intent(this, ActivityRanking.class);
                intent2.putExtra("rank", rank);
                // Uses the hours value filled in by check() ("0" until a profile has arrived),
                // converted with the same division by 60 as the label.
                intent2.putExtra("hours", (Integer.parseInt(hours) / 60));
                intent2.putExtra("name", name + " " + family);
                intent2.putExtra("image", image);
                startActivity(intent2);
                break;
            case R.id.card_sath:
                // The placement test opens only when an email is known, from preferences or from
                // the last profile response; otherwise a toast asks the user to complete the
                // profile.
                if (email.equals("")) {
                    Toast.makeText(ActivityProfile.this, "برای استفاده از این بخش ابتدا پروفایل خود را کامل نمایید", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, ActivityQuestion.class);
                    intent.putExtra("type", "first");
                    startActivity(intent);
                }

                break;
            case R.id.card_final:
                if (email.equals("")) {
                    Toast.makeText(ActivityProfile.this, "برای استفاده از این بخش ابتدا پروفایل خود را کامل نمایید", Toast.LENGTH_LONG).show();
                } else {
                    // Opens the same question screen as the placement test, told by the "type"
                    // extra to run the final test; the same email gate applies.
                    Intent intent3 = new Intent(this, ActivityQuestion.class);
                    intent3.putExtra("type", "final");
                    startActivity(intent3);
                }
                break;
            case R.id.card_edit:
                // Passes the currently loaded first and last name to the edit screen; the next
                // onResume reloads whatever was saved there.
                Intent intent4 = new Intent(this, ActivityEditProfile.class);
                intent4.putExtra("name", name);
                intent4.putExtra("family", family);
                startActivity(intent4);
                break;
        }
    }
}
