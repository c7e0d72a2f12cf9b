/*
 * Shows a course browser: a horizontal list of seasons and, below it, the lessons of the selected
 * season, each marked locked or open. On creation it reads the saved session from default
 * preferences, wires both lists and calls GetCat. GetCat's success handler marks the first season
 * active, fills the two exam-score cards and then calls check for that season. check fetches that
 * season's lessons and decides each lock from server flags and the stored login time. Season taps
 * and onResume call check again with id1, both requests share the progress dialog in pd, and a
 * first-run guide leads from the season list to the second lesson.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.Adapter.LessonAdapter;
import ir.ralvilia.Adapter.SeasonAdapter;
import ir.ralvilia.App.G;
import ir.ralvilia.Modal.ModelLesson;
import ir.ralvilia.Modal.ModelSeason;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public class ActivityConversation extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this activity and the SeasonAdapter built over it use one list;
     * GetCat clears and refills it, and the season click handler indexes it by adapter position.
     */
    public static List<ModelSeason> modelSeasons = new ArrayList<>();
    /**
     * Lessons of the selected season; check clears it before each request and refills it in the
     * response, and the first-run guide reads index 1 from it.
     */
    List<ModelLesson> modelLessons = new ArrayList<>();

    ImageView img_back, img_more1, img_more2;
    TextView txt_title;

    CardView card_final_exam, card_sath_exam;
    TextView txt_point_sath, txt_point_final, txt_final1, txt_sath1;

    RecyclerView recyclerViewCat, recycler_view;
    SeasonAdapter seasonAdapter;
    LessonAdapter lessonAdapter;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;

    ProgressDialog pd;
    /**
     * Filled from default preferences in onCreate; an empty username marks a guest, who may only
     * open the first season.
     */
    public static String access = "";
    public static String username = "";
    boolean isDarkModeOn = false;
    String date_of_login = "";
    /**
     * id is the signed-in user's id, with "0" meaning no account; it is sent in both request paths
     * and gates the exam cards together with email.
     */
    String token = "", id = "0", email = "";
    private AlertDialog dialog2;

    public static OkHttpClient picassoClient;
    public static Picasso picasso;
    SharedPreferences preferences;
    /**
     * Id of the season whose lessons are shown; empty until GetCat's response sets it to the first
     * season, then replaced on each season tap.
     */
    String id1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        YandexMetrica.reportEvent("Conversation");
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        // Theme flags live in the "sharedPrefs" file, while the session values below come from the
        // default preferences; the status bar icons are switched to match the dark-mode flag.
        SharedPreferences sharedPref = getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }
        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        txt_point_sath = findViewById(R.id.txt_point_sath);
        txt_point_final = findViewById(R.id.txt_point_final);
        card_final_exam = findViewById(R.id.card_final_exam);
        card_sath_exam = findViewById(R.id.card_sath_exam);
        txt_final1 = findViewById(R.id.txt_final1);
        txt_sath1 = findViewById(R.id.txt_sath1);
        img_more2 = findViewById(R.id.img_more2);
        img_more1 = findViewById(R.id.img_more1);
        txt_title.setTypeface(G.font2, Typeface.BOLD);
        recyclerViewCat =findViewById(R.id.recycler_view0);
        recycler_view = findViewById(R.id.recycler_view1);
        // Defaults stand for a missing session: id "0" means not signed in, and the all-zero login
        // date makes check lock every paid lesson that the server has not marked as accessible.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        date_of_login = preferences.getString("date_of_login", "0000-00-00 00:00:00");
        access = preferences.getString("access", "");
        username = preferences.getString("username", "");
        id = preferences.getString("id", "0");
        token = preferences.getString("token", "");
        email = preferences.getString("email", "");
        editor = sharedPref.edit();
        editor2 = preferences.edit();
        if (sharedPref.getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        // The first-run tour is stored in a separate "Prefs" file, so clearing the session does
        // not replay it.
        SharedPreferences prefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // FIRSTRUN is written false only when the second guide is dismissed, so leaving during the
        // first guide shows the tour again on the next visit.
        boolean run = prefs.getBoolean("FIRSTRUN", true);
        if (run) {
            // First guide points at the season list; dismissing it anywhere builds and shows the
            // second guide from its listener, so the two guides never appear together.
            GuideView myGuideView = new GuideView.Builder(ActivityConversation.this)
                    .setTitle("انتخاب فصل")
                    .setContentText("از این قسمت فصل مورد نظرتون رو انتخاب کنید")
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(recyclerViewCat)
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setContentTypeFace(G.font)
                    .setTitleTypeFace(G.font)
                    .setGuideListener(view -> {
                            // The target is chosen when the first guide closes; if no lesson row
                            // is laid out yet, the whole lesson list is highlighted instead of its
                            // first row.
                            GuideView build = new GuideView.Builder(ActivityConversation.this)
                                    .setTitle("یک روز اشتراک رایگان")
                                    .setContentText("به مدت یک روز میتوانید از تمام امکانات تاپ اسکیلز به صورت رایگان استفاده کنید")
                                    .setGravity(Gravity.center)
                                    .setDismissType(DismissType.anywhere)
                                    .setTargetView(recycler_view.getChildCount() > 0 ? recycler_view.getChildAt(0) : recycler_view)
                                    .setContentTextSize(14)
                                    .setTitleTextSize(16)
                                    .setContentTypeFace(G.font)
                                    .setTitleTypeFace(G.font)
                                    .setGuideListener(view1 -> {

                                            edit.putBoolean("FIRSTRUN", false);
                                            edit.apply();
                                            // lessons not loaded yet, or a season of one lesson: no second lesson to open
                                            if (modelLessons.size() < 2) {
                                                return;
                                            }

                                            // Opens the second lesson (index 1) in the player,
                                            // passing each lesson field as a string extra under
                                            // its own key.
                                            Intent i = new Intent(ActivityConversation.this, ActivityPlayer.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", modelLessons.get(1).getId());
                                            bundle.putString("Session", modelLessons.get(1).getSession());
                                            bundle.putString("EName", modelLessons.get(1).getEName());
                                            bundle.putString("PName", modelLessons.get(1).getPName());
                                            bundle.putString("Image", modelLessons.get(1).getImage());
                                            bundle.putString("Link", modelLessons.get(1).getLink());
                                            bundle.putString("Conversation", modelLessons.get(1).getConversation());
                                            bundle.putString("Grammar", modelLessons.get(1).getGrammar());
                                            bundle.putString("Exam", modelLessons.get(1).getExam());
                                            i.putExtras(bundle);
                                            startActivity(i);

                                    }).build();
                            build.show();
                    })
                    .build();
            myGuideView.show();
        }

        // Both adapters wrap the live lists, so later clear/add calls on modelLessons and
        // modelSeasons only need a notifyDataSetChanged to show.
        lessonAdapter = new LessonAdapter(ActivityConversation.this, modelLessons);
        recycler_view.setLayoutManager(new LinearLayoutManager(ActivityConversation.this));
        recycler_view.setAdapter(lessonAdapter);

        seasonAdapter = new SeasonAdapter(ActivityConversation.this, modelSeasons);
        LinearLayoutManager manager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCat.setLayoutManager(manager);
        recyclerViewCat.setAdapter(seasonAdapter);

        // Season taps arrive through the adapter's touch listener with the tapped adapter
        // position, which is used directly as an index into modelSeasons.
        recyclerViewCat.addOnItemTouchListener(new SeasonAdapter.RecyclerTouchListener(getApplicationContext(), recyclerViewCat, new SeasonAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Guests can open only position 0; any other position shows the sign-up dialog and
                // leaves the selection unchanged.
                if (username.equals("") && position != 0) {
                    G.AlertDialogSignUp(ActivityConversation.this, "برای مشاهده دروس بیشتر ابتدا باید ثبت نام کنید");
                }else{

                    // Clears every active flag before setting the tapped one, so exactly one
                    // season is highlighted after the refresh.
                    for (int i = 0; i < modelSeasons.size(); i++) {
                        modelSeasons.get(i).setActive(false);
                    }
                    modelSeasons.get(position).setActive(true);

                    id1 = modelSeasons.get(position).getId();
                    check(id1);

                    seasonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));


        // A new OkHttp client and Picasso instance are built each time the activity is created and
        // exposed through the static fields.
        picassoClient = new OkHttpClient();
        picasso = new Picasso.Builder(ActivityConversation.this)
                .downloader(new OkHttp3Downloader(picassoClient))
                .build();

        // Must run after both adapters exist, because GetCat and the check it triggers call
        // notifyDataSetChanged on them.
        GetCat();

        img_back.setOnClickListener(this);
        card_final_exam.setOnClickListener(this);
        card_sath_exam.setOnClickListener(this);
    }

    /**
     * Loads the lessons of season id for the signed-in user; the parameter shadows the user-id
     * field, so the URL uses this.id for the user. When offline it shows the retry dialog of type
     * 1, which calls check(id1) again.
     */
    public void check(String id) {
        if (Connected()) {
            // When called from GetCat's response the dialog is still showing, so it is reused and
            // the single dialog stays up until the lessons arrive; only a fresh call creates a new
            // one.
            if (pd == null || !pd.isShowing()) {
                pd = new ProgressDialog(ActivityConversation.this);
                pd.setMessage("لطفا منتظر بمانید");
                pd.show();
            }
            // The old lessons are removed and the list redrawn before the request, so a failed
            // request leaves the list empty rather than showing the previous season.
            modelLessons.clear();
            lessonAdapter.notifyDataSetChanged();
            // A new request queue is made per call, and caching is turned off below, so every call
            // goes to the network.
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest request = new StringRequest(Request.Method.GET, "https://panel.example/api/v1/conversation/lessons/" + id + "/" + this.id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject reader = new JSONObject(response);
                        JSONArray jsonArray2 = reader.getJSONArray("data");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject jsonObject_i = jsonArray2.getJSONObject(i);
                            // Inside this loop id is the lesson id from the JSON, shadowing both
                            // the parameter and the user-id field.
                            int id = jsonObject_i.getInt("id");
                            int Cat_id = jsonObject_i.getInt("season_id");
                            String PName = jsonObject_i.getString("per_name");
                            String EName = jsonObject_i.getString("eng_name");
                            String Desc = jsonObject_i.getString("desc");
                            // The server returns storage paths; each media field is made absolute
                            // by prefixing the storage base URL.
                            String Link = "http://panel.example/storage/" + jsonObject_i.getString("link");
                            String Conversation = "http://panel.example/storage/" + jsonObject_i.getString("conversation");
                            String Grammar = "http://panel.example/storage/" + jsonObject_i.getString("grammar");
                            String Exam = "http://panel.example/storage/" + jsonObject_i.getString("exam");
                            String Image = "http://panel.example/storage/" + jsonObject_i.getString("image");
                            String Free = jsonObject_i.getString("free");
                            String Access = jsonObject_i.getString("access");
                            boolean Pay = jsonObject_i.getBoolean("pay");
                            boolean Finished = jsonObject_i.getBoolean("finished");
                            boolean userPoint = jsonObject_i.getBoolean("user_point");
                            // Lessons start unlocked; the rules below may lock them, and an Access
                            // of "1" from the server always unlocks them in the end.
                            boolean isLocked = false;
                            if (Free.equals("1")) {
                                // In a free season only the second-to-last lesson can be locked,
                                // and only while user_point is false; with five lessons that is
                                // index 3.
                                if (jsonArray2.length() - 2 == i) {
                                    if (!userPoint) {
                                        isLocked = true;
                                    }
                                }
                            } else {
                                // Non-free lessons with pay true stay unlocked; unpaid ones are
                                // judged by the time left on the one-day window from the stored
                                // login date.
                                if (!Pay) {
                                    if (!date_of_login.equals("0000-00-00 00:00:00")) {
                                        // date_of_login is expected as "yyyy-mm-dd hh:mm:ss": the
                                        // space separates date from time, "-" splits the date and
                                        // ":" splits the time.
                                        String[] strArray = date_of_login.split(" ");
                                        String Date = strArray[0];
                                        String Time = strArray[1];
                                        PersianDate pdate = new PersianDate();
                                        PersianDateFormat pdformater1 = new PersianDateFormat("Y/m/d H:i:s");
                                        pdformater1.format(pdate);

                                        String[] strArray_Date = Date.split("-");
                                        int year = Integer.parseInt(strArray_Date[0]);
                                        int month = Integer.parseInt(strArray_Date[1]);
                                        int day = Integer.parseInt(strArray_Date[2]);
                                        // The stored date is Gregorian and is converted to Jalali
                                        // year, month and day before being set on the PersianDate.
                                        int[] d1 = pdate.gregorian_to_jalali(year, month, day);

                                        String[] strArray_Time = Time.split(":");

                                        // expiry is one day after the login date, at the login time
                                        pdate.setShYear(d1[0]);
                                        pdate.setShMonth(d1[1]);
                                        pdate.setShDay(d1[2]);
                                        pdate.addDay(1);

                                        // Time parts pass through faToEn, so a time written with
                                        // the digits in faToEn's table still parses with
                                        // Integer.parseInt.
                                        pdate.setHour(Integer.parseInt(faToEn(strArray_Time[0])));
                                        pdate.setMinute(Integer.parseInt(faToEn(strArray_Time[1])));
                                        pdate.setSecond(Integer.parseInt(faToEn(strArray_Time[2])));

                                        PersianDate pdate1 = new PersianDate();
                                        new PersianDateFormat("Y/m/d H:i:s").format(pdate1);

                                        // ages is the expiry minus the current time, each taken as
                                        // toDate() in milliseconds plus hour, minute and second
                                        // converted to milliseconds. For example, a result of
                                        // 18000000 (five hours) stays unlocked, while 50400000
                                        // (fourteen hours) or any negative value locks the lesson.
                                        long ages = (pdate.toDate().getTime() + (pdate.getHour() * 60 * 60 * 1000) + (pdate.getMinute() * 60 * 1000) + (pdate.getSecond() * 1000)) - (pdate1.toDate().getTime() + (pdate1.getHour() * 60 * 60 * 1000) + (pdate1.getMinute() * 60 * 1000) + (pdate1.getSecond() * 1000));

                                        // unlocked only while the expiry is between 0 and 12 hours away
                                        if (ages > (43200000) || ages < 0) {
                                            isLocked = true;
                                        }

                                    } else {
                                        isLocked = true;
                                    }
                                }
                            }
                            if (Access.equals("1")) {
                                isLocked = false;
                            }
                            modelLessons.add(new ModelLesson(String.valueOf(id), String.valueOf(Cat_id), Image, EName, PName, Desc, Link, Conversation, Grammar, Exam, isLocked, Finished, userPoint));
                            // The adapter is notified after every added lesson, so rows appear one
                            // by one as the loop runs.
                            lessonAdapter.notifyDataSetChanged();
                        }
                        // After parsing, the full lesson list, including the computed lock flags,
                        // is saved as Gson JSON under "Lessons" in the default preferences,
                        // replacing the previous season's copy.
                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor editor = preferences.edit();
                        Gson gson = new Gson();
                        String json = gson.toJson(modelLessons);
                        editor.putString("Lessons", json);
                        editor.apply();
                        // The dialog is dismissed on success, on a JSON error and on a network
                        // error, so every finished request clears it.
                        pd.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pd.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pd.dismiss();
                }
            }) {
                // Both requests send the saved token as a bearer header; with no token stored the
                // header carries "Bearer " followed by nothing.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            request.setShouldCache(false);
            queue.add(request);
        } else {
            AlertDialog(1);
        }
    }

    /**
     * Runs on every return to the screen, for example after the player or an exam closes, and
     * reloads the selected season so the lock, finished and point flags match the server again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // on the first resume the seasons are still loading; GetCat checks the first season itself
        if (!id1.equals("")) {
            check(id1);
        }

    }

    /**
     * Loads the seasons and the two exam scores for the user. It always opens a new progress
     * dialog, which check later reuses and the lesson response dismisses. When offline it shows
     * the retry dialog of type 2, which calls GetCat again.
     */
    public void GetCat() {
        if (Connected()) {
            pd = new ProgressDialog(ActivityConversation.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();
            // The shared static season list is emptied first, so repeated loads never append
            // duplicate seasons.
            modelSeasons.clear();
            seasonAdapter.notifyDataSetChanged();
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest request = new StringRequest(Request.Method.GET, "https://panel.example/api/v2/conversation/seasons/" + id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject reader = new JSONObject(response);
                        JSONObject jsonObjectdata = reader.getJSONObject("data");
                        JSONArray jsonArray = jsonObjectdata.getJSONArray("seasons");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int id = jsonObject.getInt("id");
                            String PName = jsonObject.getString("title");
                            String price = jsonObject.getString("price");
                            String shenase = jsonObject.getString("shenase");
                            boolean Pay = jsonObject.getBoolean("pay");
                            // Only the first season starts active, and its id becomes id1; this is
                            // the season that check loads at the end of this handler.
                            boolean Active = i == 0;

                            if (i == 0) {
                                id1 = String.valueOf(id);
                            }

                            ModelSeason ms = new ModelSeason(String.valueOf(id), PName, Active);
                            ms.setPay(Pay);
                            ms.setShenase(shenase);
                            ms.setPrice(Integer.parseInt(price));
                            modelSeasons.add(ms);
                        }
                        seasonAdapter.notifyDataSetChanged();
                        // "first" is the placement score and "final" the final-exam score; "404"
                        // means no score yet.
                        String first = jsonObjectdata.getString("first");
                        String last = jsonObjectdata.getString("final");
                        // With no score, the card shows a prompt label and arrow. onClick checks
                        // that label's visibility, so an exam card opens the exam only while its
                        // score is missing.
                        if (first.equals("404")) {
                            txt_point_sath.setText("بدون نمره");
                            txt_sath1.setVisibility(View.VISIBLE);
                            img_more1.setVisibility(View.VISIBLE);
                        } else {
                            txt_point_sath.setText(first);
                            txt_sath1.setVisibility(View.INVISIBLE);
                            img_more1.setVisibility(View.INVISIBLE);
                        }
                        if (last.equals("404")) {
                            txt_point_final.setText("بدون نمره");
                            txt_final1.setVisibility(View.VISIBLE);
                            img_more2.setVisibility(View.VISIBLE);
                        } else {
                            txt_point_final.setText(last);
                            txt_final1.setVisibility(View.INVISIBLE);
                            img_more2.setVisibility(View.INVISIBLE);
                        }

                        // Chaining the lesson load here, rather than in onCreate, guarantees id1
                        // holds a real season id; on a JSON error this call is skipped and only
                        // the dialog is dismissed.
                        check(id1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        pd.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + token);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };
            request.setShouldCache(false);
            queue.add(request);
        } else {
            AlertDialog(2);
        }
    }

    /**
     * Builds a non-cancelable network-warning dialog whose retry button repeats the request that
     * failed: Type 1 reruns check with the current id1, Type 2 reruns GetCat. Close ends the
     * activity.
     */
    private void AlertDialog(int Type) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);
        dialogBuilder.setView(dialogView);
        dialog2 = dialogBuilder.create();
        dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                if (Type == 1) {
                    check(id1);
                } else if (Type == 2) {
                    GetCat();
                }
            }
        });
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * Reports connected whenever the system returns an active network; a missing
     * ConnectivityManager or no active network counts as offline.
     */
    private boolean Connected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        return networkInfo != null;
    }

    /**
     * Walks the ten characters of the table in order and replaces each one at index i with the
     * ASCII digit '0' + i, so the table's character at index 3 becomes '3'; other characters,
     * including ASCII digits, are left as they are.
     */
    public static String faToEn(String numb) {

        String persianNumbers = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";

        for (int i = 0; i < 10; i++) {
            numb = numb.replace(persianNumbers.charAt(i), (char) ('0' + i));
        }
        return numb;
    }

    /**
     * The base context is wrapped by ViewPump so that views inflated by this activity pass through
     * its interceptors.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onClick(View v) {
        // Besides the back button, only the two exam cards are registered with this listener.
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            case R.id.card_final_exam:

                // The final-exam card acts only while no final score exists. A user id of "0" gets
                // the sign-up dialog, an empty email gets the profile toast, and otherwise
                // ActivityQuestion opens with type "final".
                if (txt_final1.getVisibility() == View.VISIBLE) {
                    if (id.equals("0")) {
                        G.AlertDialogSignUp(ActivityConversation.this, "برای شرکت در آزمون ابتدا باید ثبت نام کنید");
                    } else if (email.equals("")) {
                        Toast.makeText(ActivityConversation.this, "برای استفاده از این بخش ابتدا پروفایل خود را کامل نمایید", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(ActivityConversation.this, ActivityQuestion.class);
                        intent.putExtra("type", "final");
                        startActivity(intent);
                    }
                }

                break;

            case R.id.card_sath_exam:

                // Same gating as the final card, keyed on the placement score, opening
                // ActivityQuestion with type "first".
                if (txt_sath1.getVisibility() == View.VISIBLE) {
                    if (id.equals("0")) {
                        G.AlertDialogSignUp(ActivityConversation.this, "برای شرکت در آزمون ابتدا باید ثبت نام کنید");
                    } else if (email.equals("")) {
                        Toast.makeText(ActivityConversation.this, "برای استفاده از این بخش ابتدا پروفایل خود را کامل نمایید", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(ActivityConversation.this, ActivityQuestion.class);
                        intent.putExtra("type", "first");
                        startActivity(intent);
                    }
                }

                break;

        }
    }

}
