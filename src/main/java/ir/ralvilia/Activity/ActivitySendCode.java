/*
 * Runs a one-screen phone verification flow with two modes, chosen by the launching intent's
 * remember flag. In remember mode the user types a phone number, asks the sendCode endpoint for a
 * code, types that code as the password and is logged in through the login endpoint. In the other
 * mode the code arrives in the intent, the user types it and an account is created through
 * insertUser. Each request is a PostVolley form POST whose IResult callback is built just before
 * sending and kept in a field. The field code holds the value card_ok checks typed input against,
 * and a 60-second timer holds back the resend button.
 */
package ir.ralvilia.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.IResult;
import ir.ralvilia.Utils.PostVolley;
import ir.ralvilia.Utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for card_ok and card_send in onCreate, so onClick sees clicks
 * from both.
 */
public class ActivitySendCode extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the intent extras in onCreate; getString can put null here if a key is missing,
     * so the "" defaults only hold until then. code is the value every card_ok check compares
     * against, and initVolleyCallback5 overwrites it.
     */
    String name = "", family = "", email = "", username = "", pass = "", code = "";


    /**
     * Shared by all three request paths; each check method replaces it with a new dialog, and the
     * callbacks dismiss whichever dialog the field holds when the response arrives.
     */
    ProgressDialog progressDialog;

    TextView txt_title, txt_code_timer, txt_send;
    CardView card_tel, card_send, card_password, card_moaref, card_ok;
    /**
     * Holds the most recent countdown so onDestroy can cancel it and onFinish can see it has been
     * set.
     */
    CountDownTimer timer;
    ConstraintLayout cs_send;
    TextInputEditText edt_tel, edt_password, edt_moaref;
    SharedPreferences preferences;


    private AlertDialog dialog;

    /**
     * Each callback is rebuilt by its init method right before the request that uses it, so a
     * field always holds the callback for the latest request of its kind.
     */
    IResult mResultCallback = null;
    IResult mResultCallback2 = null;
    IResult mResultCallback3 = null;
    IResult mResultCallback4 = null;
    IResult mResultCallback5 = null;

    /**
     * Chooses the mode for the whole screen: true means the phone-number and password path, false
     * means the code-and-register path.
     */
    boolean remember = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_code);

        YandexMetrica.reportEvent("SendCode");

        Tools.setSystemBarColor(this, R.color.backgroundMenu);
        Tools.setSystemBarLight(this);

        // getExtras returns null when the intent has no extras, so this screen must always be
        // started with the remember, name, family, pass, tel and code extras.
        Bundle bundle = getIntent().getExtras();
        remember = bundle.getBoolean("remember");
        name = bundle.getString("name");
        family = bundle.getString("family");
        pass = bundle.getString("pass");
        username = bundle.getString("tel");
        code = bundle.getString("code");

        txt_title = findViewById(R.id.txt_title);
        txt_code_timer = findViewById(R.id.txt_code_timer);
        txt_send = findViewById(R.id.txt_send);

        card_tel = findViewById(R.id.card_tel);
        card_send = findViewById(R.id.card_send);
        card_password = findViewById(R.id.card_password);
        card_moaref = findViewById(R.id.card_moaref);
        card_ok = findViewById(R.id.card_ok);

        cs_send = findViewById(R.id.cs_send);
        edt_tel = findViewById(R.id.edt_tel);
        edt_password = findViewById(R.id.edt_password);
        edt_moaref = findViewById(R.id.edt_moaref);


        // The mode sets the title, shows either the password card or the moaref card, and decides
        // whether edt_tel holds a phone number or the typed verification code.
        if (remember) {

            txt_title.setText("بازگردانی رمز عبور");
            card_password.setVisibility(View.VISIBLE);
            card_moaref.setVisibility(View.GONE);

            edt_tel.setHint("شماره تلفن همراه");
            txt_send.setText("ارسال رمز");


        } else {

            txt_title.setText("کد تایید پیامکی");
            card_password.setVisibility(View.GONE);
            card_moaref.setVisibility(View.VISIBLE);

            edt_tel.setHint("کد تایید");
            txt_send.setText("ارسال مجدد");

            // Only the code mode starts the countdown here, because a code has already been sent;
            // in remember mode no code exists until the user presses send.
            setTimer();
        }


        card_ok.setOnClickListener(this);
        card_send.setOnClickListener(this);


    }

    /**
     * Hides the resend button and shows a mm : ss countdown for 60 seconds, then swaps them back;
     * it is also called after each successful sendCode response.
     */
    public void setTimer() {
        card_send.setVisibility(View.GONE);
        txt_code_timer.setVisibility(View.VISIBLE);
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into minutes and seconds, for example 59500 ms
                // gives mm = 0 and ss = 59, shown as "00 : 59" after zero-padding.
                long mm = millisUntilFinished / 60000;
                long ss = (millisUntilFinished - (mm * 60000)) / 1000;

                String m = mm < 10 ? "0" + mm : String.valueOf(mm);
                String s = ss < 10 ? "0" + ss : String.valueOf(ss);

                txt_code_timer.setText(m + " : " + s);
            }

            // The timer check keeps the views from being toggled unless a countdown was stored in
            // the field.
            public void onFinish() {
                if (timer != null) {
                    txt_code_timer.setVisibility(View.GONE);
                    card_send.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    /**
     * Requests a new code for tel; type is "password" or "code" as set in onClick, and all three
     * values go through faToEn first. When offline it opens the retry dialog with flag 5, and type
     * travels in that dialog's code slot.
     */
    public void check5(final String tel, String type, final String fname) {
        if (Connected()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();

            // The callback has to exist before PostVolley is built, since the field value is
            // captured at construction.
            initVolleyCallback5();
            params.put("tel", faToEn(tel));
            params.put("type", faToEn(type));
            params.put("fname", faToEn(fname));

            PostVolley volley = new PostVolley(ActivitySendCode.this, mResultCallback5);
            volley.postVolley("https://panel.app.example/api/v1/sendCode", params);
        } else
            AlertDialog(tel, "", fname, "", type, 5);
    }

    void initVolleyCallback5() {
        mResultCallback5 = new IResult() {
            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject resobj = new JSONObject(response);
                    // A request only counts as successful when status equals exactly "succsess";
                    // any other status shows the server's message instead.
                    if (resobj.getString("status").equals("succsess")) {
                        JSONObject obj = resobj.getJSONObject("data");

                        String result = obj.getString("result");
                        // Both "OK" and "Sent" store the returned code as the new expected value
                        // and restart the resend countdown. "OK" reads it as a string, while
                        // "Sent" reads an int and converts it, so for example 4821 becomes "4821".
                        if (result.equals("OK")) {

                            progressDialog.dismiss();

                            code = obj.getString("code");

                            setTimer();
                        } else if (result.equals("Sent")) {
                            progressDialog.dismiss();

                            int c = obj.getInt("code");
                            code = String.valueOf(c);

                            setTimer();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else {
                        progressDialog.dismiss();

                        String message = resobj.getString("message");
                        Toast.makeText(ActivitySendCode.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException jsonExp) {
                    jsonExp.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Creates the account. The verification value goes in as code and moaref as code2; email is
     * the field, which onCreate never sets. Offline, the same five values are stored in the retry
     * dialog with flag 4.
     */
    public void check4(final String tel, final String code, final String name, final String family, String moaref) {
        if (Connected()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();

            initVolleyCallback4();
            params.put("tel", faToEn(tel));
            params.put("code", faToEn(code));
            params.put("code2", faToEn(moaref));
            params.put("email", faToEn(email));
            // name and family are sent as typed, without faToEn, because only digit strings are
            // normalized.
            params.put("name", name);
            params.put("family", family);

            PostVolley volley = new PostVolley(ActivitySendCode.this, mResultCallback4);
            volley.postVolley("https://panel.app.example/api/v1/insertUser", params);
        } else
            AlertDialog(tel, code, name, family, moaref, 4);
    }

    /**
     * On success the returned user and token become the session in default preferences, and the
     * screen hands over to ActivitySplash.
     */
    void initVolleyCallback4() {
        mResultCallback4 = new IResult() {
            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject resobj = new JSONObject(response);
                    if (resobj.getString("status").equals("succsess")) {
                        JSONObject obj = resobj.getJSONObject("data");
                        JSONObject user = obj.getJSONObject("user");
                        int id = user.getInt("id");
                        String username = user.getString("username");
                        String access = user.getString("access");
                        String name = user.getString("name");
                        String family = user.getString("family");
                        String code = user.getString("code");
                        String email = "";
                        // A JSON null email is stored as an empty string instead of the text
                        // "null".
                        if (!user.isNull("email"))
                            email = user.getString("email");
                        String datelogin = user.getString("date_of_login");
                        String hour = user.getString("hours");

                        String token = obj.getString("token");

                        boolean pay;

                        // access equal to "1" is the only value that sets pay to true; any other
                        // value sets it to false.
                        if (access.equals("1"))
                            pay = true;
                        else
                            pay = false;

                        // Written to a separate "Prefs" file, apart from the session keys below.
                        SharedPreferences.Editor prefs2 = getSharedPreferences("Prefs", MODE_PRIVATE)
                                .edit();
                        prefs2.putBoolean("FirstRunUpdate", false);
                        prefs2.apply();

                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("id", String.valueOf(id));
                        editor.putString("username", username);
                        editor.putString("access", access);
                        // The name and family are joined with one space into a single fname value.
                        editor.putString("fname", name + " " + family);
                        editor.putString("email", email);
                        editor.putString("code", code);
                        editor.putString("date_of_login", datelogin);
                        editor.putString("hours", hour);
                        editor.putString("token", token);
                        editor.putBoolean("pay", pay);
                        editor.apply();

                        // finish removes this screen from the back stack, so going back from the
                        // splash screen does not return here.
                        startActivity(new Intent(ActivitySendCode.this, ActivitySplash.class));
                        finish();

                    } else {

                        String message = resobj.getString("message");
                        Toast.makeText(ActivitySendCode.this, message, Toast.LENGTH_LONG).show();

                    }

                    // Runs on both the success and the failure branch. After a successful login it
                    // still dismisses the dialog, even though finish has already been called.
                    progressDialog.dismiss();

                } catch (JSONException jsonExp) {
                    jsonExp.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Unlike check4 and check5, this shows the progress dialog before the connectivity test, so
     * the offline branch has to dismiss it again.
     */
    public void check(final String tel, final String password) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا منتظر بمانید...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (Connected()) {
            initVolleyCallback();

            Map<String, String> params = new HashMap<>();
            params.put("tel", faToEn(tel));
            params.put("password", faToEn(password));

            PostVolley volley = new PostVolley(ActivitySendCode.this, mResultCallback);
            volley.postVolley("https://panel.app.example/api/v1/login", params);
        } else {
            // Flag 1 makes the retry button call check again with the same tel and password.
            AlertDialog(tel, password, "", "", "", 1);
            progressDialog.dismiss();
        }
    }

    /**
     * Same session handling as initVolleyCallback4, except that it also stores the user's image,
     * with JSON null turned into "".
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject resobj = new JSONObject(response);
                    if (resobj.getString("status").equals("succsess")) {
                        JSONObject obj = resobj.getJSONObject("data");
                        JSONObject user = obj.getJSONObject("user");
                        int id = user.getInt("id");
                        String username = user.getString("username");
                        String access = user.getString("access");
                        String name = user.getString("name");
                        String family = user.getString("family");
                        String code = user.getString("code");
                        String email = "";
                        if (user.isNull("email"))
                            email = "";
                        else
                            email = user.getString("email");
                        String image = "";
                        if (user.isNull("image"))
                            image = "";
                        else
                            image = user.getString("image");
                        String datelogin = user.getString("date_of_login");
                        String hour = user.getString("hours");

                        String token = obj.getString("token");

                        boolean pay;

                        if (access.equals("1"))
                            pay = true;
                        else
                            pay = false;

                        SharedPreferences.Editor prefs2 = getSharedPreferences("Prefs", MODE_PRIVATE)
                                .edit();
                        prefs2.putBoolean("FirstRunUpdate", false);
                        prefs2.apply();

                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("id", String.valueOf(id));
                        editor.putString("username", username);
                        editor.putString("access", access);
                        editor.putString("fname", name + " " + family);
                        editor.putString("email", email);
                        editor.putString("code", code);
                        editor.putString("image", image);
                        editor.putString("date_of_login", datelogin);
                        editor.putString("hours", hour);
                        editor.putString("token", token);
                        editor.putBoolean("pay", pay);
                        editor.apply();

                        startActivity(new Intent(ActivitySendCode.this, ActivitySplash.class));
                        finish();

                    } else {

                        String message = resobj.getString("message");
                        Toast.makeText(ActivitySendCode.this, message, Toast.LENGTH_LONG).show();

                    }

                    progressDialog.dismiss();

                } catch (JSONException jsonExp) {
                    jsonExp.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                Toast.makeText(ActivitySendCode.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };
    }

    // Converts Persian digits to ASCII digits
    public static String faToEn(String value) {
        // Replaces each Persian digit one at a time and leaves every other character unchanged, so
        // "۰۹۱۲abc" becomes "0912abc". A null value throws NullPointerException.
        return value.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4")
                .replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    /**
     * Reports only that the system has an active network; it does not test whether requests can
     * actually get through.
     */
    private boolean Connected() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return networkInfo != null;
    }

    /**
     * Builds a non-cancelable warning dialog whose retry button replays the request named by flag:
     * 1 for check, 4 for check4 and 5 for check5. The parameter slots are reused, so for flag 4
     * password carries the code and code carries moaref, and for flag 5 code carries the type.
     */
    private void AlertDialog(String tel, String password, String fname, String lname, String code, int flag) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_warning, null);


        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        alertDialog.setView(view);
        dialog = alertDialog.create();
        // The window is only available after create, so the animation and the transparent
        // background are set here instead of on the builder.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");

        bt_close.setText("خروج");

        // Closing leaves the whole screen, because the dialog cannot be cancelled any other way.
        bt_close.setOnClickListener(v -> finish());

        bt_retry.setOnClickListener(v -> {
            // The dialog is dismissed before the retry, because an offline retry opens a new
            // dialog and replaces the one in the field.
            dialog.dismiss();

            if (flag == 1)
                check(tel,
                        password);
            else if (flag == 4)
                check4(tel,
                        password,
                        fname,
                        lname,
                        code);
            else if (flag == 5)
                check5(tel,
                        code,
                        fname);

        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump interceptors apply to every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from updating views after the activity is destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the link in whatever app handles ACTION_VIEW for it.
            case R.id.txt_law:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.app.example/?page_id=12435"));
                startActivity(i);
                break;
            case R.id.card_send:

                // In remember mode the phone number comes from edt_tel and the request asks for a
                // password-type code. In code mode the number and name come from the intent, and
                // fname stays "" in remember mode.
                String tel, fname = "", type;

                if (remember) {
                    type = "password";
                    tel = edt_tel.getText().toString();
                } else {
                    type = "code";
                    fname = name;
                    tel = username;
                }

                check5(tel,
                        type,
                        fname);

                break;
            case R.id.card_ok:

                if (remember) {
                    String code2 = edt_password.getText().toString();

                    // In remember mode the typed password must match the code from sendCode after
                    // digit conversion, for example "۴۸۲۱" matches "4821". Only then are the phone
                    // number and password checked and sent to login.
                    if (faToEn(code2).equals(code)) {

                        username = edt_tel.getText().toString();
                        pass = code2;

                        if (!username.equals("") && !pass.equals("")) {
                            // An accepted number has 11 characters and starts with 09 after
                            // conversion, for example "09123456789". Persian digits are single
                            // characters, so the length is the same before and after faToEn.
                            if (username.length() == 11 && faToEn(username).startsWith("09")) {

                                check(username,
                                        pass);
                            } else
                                Toast.makeText(this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, "لطفا شماره تلفن همراه و رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, "رمز عبور صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    // In code mode edt_tel carries the typed verification code, following the hint
                    // set in onCreate, and edt_moaref is sent as code2.
                    String cod = edt_tel.getText().toString();
                    String moaref = edt_moaref.getText().toString();

                    if (faToEn(cod).equals(code)) {

                        // The phone number and names come from the intent, and the intent's pass
                        // value fills check4's code parameter.
                        check4(username,
                                pass,
                                name,
                                family,
                                moaref);
                    } else
                        Toast.makeText(this, "کد تایید صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
