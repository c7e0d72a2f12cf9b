/*
 * Runs the sign-up and log-in screen. A MotionLayout's start state means register and its end
 * state means login, and the single OK view acts on whichever is current. Input is checked
 * locally, then check2 or check posts through PostVolley, with the matching IResult callback built
 * just before each request. A successful register forwards the entered data and the server's code
 * to ActivitySendCode. A successful login stores the profile and token and restarts at
 * ActivitySplash. With no network, a retry dialog reruns the same request.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.motion.widget.MotionLayout;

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

public class ActivityStart2 extends AppCompatActivity implements View.OnClickListener {

    TextInputEditText edt_name , edt_family , edt_tel ,edt_password;
    CheckBox checkbox;

    MotionLayout motionLayout;

    TextView txt_remember , txt_ok , txt_law ;

    ProgressDialog progressDialog;

    /**
     * Filled by onClick from the inputs; code is filled from the register response. email is never
     * assigned in this class, so it is always passed on as an empty string.
     */
    String name="",family="",email="",username="" , pass="" , code="";

    SharedPreferences preferences;

    private AlertDialog dialog;

    /**
     * Only mResultCallback (login) and mResultCallback2 (register) are assigned. Each is rebuilt
     * by its init method right before the request that uses it.
     */
    IResult mResultCallback = null;
    IResult mResultCallback2 = null;
    IResult mResultCallback3 = null;
    IResult mResultCallback4 = null;
    IResult mResultCallback5 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start2);

        YandexMetrica.reportEvent("Start");

        Tools.setSystemBarColor(ActivityStart2.this, R.color.backgroundMenu);


        motionLayout = findViewById(R.id.motionLayout);

        txt_ok = findViewById(R.id.txt_ok);
        txt_law = findViewById(R.id.txt_law);
        txt_remember = findViewById(R.id.txt_remember);

        edt_name = findViewById(R.id.edt_name);
        edt_family = findViewById(R.id.edt_family);
        edt_tel = findViewById(R.id.edt_tel);
        edt_password = findViewById(R.id.edt_password);
        checkbox = findViewById(R.id.checkbox);


        //فراخوانی محل ذخیره سازی تنظیمات ویرایش
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);

        motionLayout.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {

            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

            }
        });

        // Stores Intro=false in the default preferences every time this screen is created, before
        // the user does anything.
        SharedPreferences.Editor editor2 = preferences.edit();

        editor2.putBoolean("Intro", false);
        editor2.apply();

        txt_ok.setOnClickListener(this);
        txt_remember.setOnClickListener(this);
        txt_law.setOnClickListener(this);



    }

    /**
     * Colors the text grey except its last nine characters, which get purple2. Offsets count
     * UTF-16 chars, so changing the text needs a matching change to 9.
     */
    private SpannableString generateCenterSpannableText() {
        SpannableString s = new SpannableString("حساب کاربری نداری؟ یکی بساز");
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_700)), 0, s.length() - 9, 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple2)), s.length() - 9, s.length(), 0);
        return s;
    }

    /**
     * Same split as above, with the last eight characters in purple2 instead of nine.
     */
    private SpannableString generateCenterSpannableText2() {
        SpannableString s = new SpannableString("قبلا ثبت نام کردی؟ وارد شو");
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_700)), 0, s.length() - 8, 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple2)), s.length() - 8, s.length(), 0);
        return s;
    }


    /**
     * Register request. The non-cancelable progress dialog is shown only when a network exists.
     * tel and code (the password) are sent with Persian digits converted, while name and family
     * are sent as typed; email is not sent. When offline, it opens the retry dialog with
     * register=true, so retry calls this method again.
     */
    public void check2(String username , String pass , String email  ,String name , String family) {

        if (Connected()) {
            progressDialog = new ProgressDialog(ActivityStart2.this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            initVolleyCallback2();

            Map<String, String> map = new HashMap<>();
            map.put("tel", faToEn(username));
            map.put("code", faToEn(pass));
            map.put("name", name);
            map.put("family", family);


            PostVolley postVolley = new PostVolley(ActivityStart2.this, mResultCallback2);
            postVolley.postVolley("https://panel.academy.example/api/v1/register", map);




        } else {
            AlertDialog(username , pass , email , name , family , true);

        }

    }


    /**
     * Only a JSON body whose status is exactly "succsess" counts as success. Any other status
     * shows the server's message field in a toast. A non-JSON body or a missing key goes to the
     * JSONException branch. Every path dismisses the progressDialog that check2 created before
     * sending.
     */
    void initVolleyCallback2(){
        mResultCallback2 = new IResult() {
            @Override
            public void notifySuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("succsess")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        code = data.getString("code");


                        // The extras come from the activity fields set by onClick, not from
                        // check2's parameters; after a retry both hold the same values. remember
                        // is false here, while the txt_remember link sends true.
                        Intent intent = new Intent(ActivityStart2.this, ActivitySendCode.class);

                        intent.putExtra("remember",false);
                        intent.putExtra("name",name);
                        intent.putExtra("family",family);
                        intent.putExtra("pass",pass);
                        intent.putExtra("tel",username);
                        intent.putExtra("code",code);


                        startActivity(intent);
                        finish();



                    } else {

                        String message = jsonObject.getString("message");
                        Toast.makeText(ActivityStart2.this, message, Toast.LENGTH_LONG).show();

                    }

                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart2.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }



            }

            @Override
            public void notifyError(VolleyError error) {

                Toast.makeText(ActivityStart2.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        };
    }


    /**
     * Login request. Unlike check2, the progress dialog is shown before the connectivity test and
     * dismissed again when offline. The retry dialog gets empty email, name and family with
     * register=false, so retry calls this method.
     */
    public void check(String username, String pass) {
        progressDialog = new ProgressDialog(ActivityStart2.this);
        progressDialog.setMessage("لطفا منتظر بمانید...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (Connected()) {

            initVolleyCallback();

            Map<String, String> map = new HashMap<>();
            map.put("tel", faToEn(username));
            // Both values pass through faToEn, so a number typed in Persian digits reaches the
            // server in ASCII digits. For example, ۰۹۱۲ becomes 0912.
            map.put("password", faToEn(pass));

            PostVolley postVolley = new PostVolley(ActivityStart2.this, mResultCallback);
            postVolley.postVolley("https://panel.academy.example/api/v1/login", map);

        } else {
            AlertDialog(username, pass, "", "", "", false);

            progressDialog.dismiss();

        }

    }


    /**
     * On success it reads data.user and data.token. Every user field except email and image is
     * required, and a missing one throws JSONException. All reads finish before any preference is
     * written, so a partial response stores nothing.
     */
    void initVolleyCallback(){
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("succsess")) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject user = data.getJSONObject("user");
                        int id = user.getInt("id");
                        String username = user.getString("username");
                        String access = user.getString("access");
                        String name = user.getString("name");
                        String family = user.getString("family");
                        String code = user.getString("code");
                        String email = "";
                        // org.json isNull is true both for an absent key and for a JSON null.
                        // Either case leaves email, or image below, as an empty string.
                        if (!user.isNull("email")) {
                            email = user.getString("email");
                        }
                        String image = "";

                        if (!user.isNull("image")) {
                            image = user.getString("image");
                        }

                        String date_of_login = user.getString("date_of_login");
                        String hours = user.getString("hours");


                        String token = data.getString("token");


                        // FirstRunUpdate=false goes to the separate "Prefs" file, not to the
                        // default preferences written next.
                        SharedPreferences settings = ActivityStart2.this.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("FirstRunUpdate", false);
                        editor.apply();


                        // The profile is written in one apply(). fname joins name and family with
                        // one space, so name A and family B are stored as "A B". id is stored as a
                        // string.
                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor editor2 = preferences.edit();

                        editor2.putString("id", String.valueOf(id));
                        editor2.putString("username", username);
                        editor2.putString("access", access);
                        editor2.putString("fname", name + " " + family);
                        editor2.putString("email", email);
                        editor2.putString("code", code);
                        editor2.putString("image", image);
                        editor2.putString("date_of_login", date_of_login);
                        editor2.putString("hours", hours);
                        editor2.putString("token", token);
                        // pay is true only when access is exactly the string "1". Any other value,
                        // such as "0" or "2", stores false.
                        if (access.equals("1")) {
                            editor2.putBoolean("pay", true);
                        } else {
                            editor2.putBoolean("pay", false);
                        }
                        editor2.apply();


                        // After login the app goes back through ActivitySplash, which forwards to
                        // MainActivity after its delay. finish() keeps this screen off the back
                        // stack.
                        startActivity(new Intent(ActivityStart2.this, ActivitySplash.class));
                        finish();


                    } else {

                        String message = jsonObject.getString("message");
                        Toast.makeText(ActivityStart2.this, message, Toast.LENGTH_LONG).show();

                    }

                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart2.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }



            }

            @Override
            public void notifyError(VolleyError error) {

                Toast.makeText(ActivityStart2.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();


            }
        };


    }



    /**
     * Maps the ten Persian digits U+06F0 to U+06F9 to ASCII digits, one char for one char. Other
     * characters, including Arabic-Indic digits U+0660 to U+0669, pass through unchanged; for
     * example, "۰۹12" becomes "0912". A null str throws NullPointerException.
     */
    public static String faToEn(String str) {
        return str.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");

    }

    /**
     * True for any active network, even one that cannot reach the server. False when the service
     * or the network info is null.
     */
    private boolean Connected() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return activeNetwork != null;
    }




    /**
     * Shows a non-cancelable network warning with a transparent window background and the
     * DialogAnimation style. Close finishes the activity. Retry dismisses the dialog and repeats
     * the same request with the same arguments, which opens a fresh dialog if still offline. The
     * dialog is kept in a field so the retry lambda can dismiss it.
     */
    private void AlertDialog(String username , String pass , String email  ,String name , String family , boolean register) {



        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView txt_content = dialogView.findViewById(R.id.content);
        builder.setView(dialogView);

        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        txt_content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(l -> finish());
        bt_retry.setOnClickListener(v -> {
            dialog.dismiss();
            if(register){
                check2(username , pass , email  ,name , family);
            }else {
                check(username, pass);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens ActivitySendCode with remember=true and whatever the fields hold. If nothing
            // was submitted yet, these are the empty initial strings.
            case R.id.txt_remember:

                Intent intent = new Intent(ActivityStart2.this, ActivitySendCode.class);

                intent.putExtra("remember",true);
                intent.putExtra("name",name);
                intent.putExtra("family",family);
                intent.putExtra("pass",pass);
                intent.putExtra("tel",username);
                intent.putExtra("code",code);


                startActivity(intent);
                finish();
                break;

            // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
            case R.id.txt_law:

                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://www.academy.example/?page_id=12435"));
                startActivity(intent2);

                break;
            case R.id.txt_ok:

                //sign up
                if (motionLayout.getCurrentState()==R.id.start) {


                    // Sign-up requires the terms checkbox first. Then tel, name and password must
                    // be non-empty, while family may be empty.
                    if (checkbox.isChecked()) {
                        username = edt_tel.getText().toString();
                        name = edt_name.getText().toString();
                        family = edt_family.getText().toString();
                        pass = edt_password.getText().toString();

                        if (!username.equals("") && !name.equals("") && !pass.equals("")) {

                            // Length is tested on the raw text and the 09 prefix on the converted
                            // text. faToEn keeps the length, so ۰۹۱۲۳۴۵۶۷۸۹ passes with 11 chars,
                            // while a 10-digit or 12-digit number fails.
                            if (username.length() == 11 && faToEn(username).startsWith("09")) {

                                check2(username, pass, email, name, family);

                            } else {
                                Toast.makeText(ActivityStart2.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ActivityStart2.this, "لطفا فیلدهای خالی را پر کنید", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(ActivityStart2.this, "لطفا قوانین و مقررات را مطالعه کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {//log in

                    // Login runs only in the end state. If the layout is mid-transition, neither
                    // branch matches and the tap is ignored.
                    if (motionLayout.getCurrentState()==R.id.end) {

                        username = edt_tel.getText().toString();
                        pass = edt_password.getText().toString();

                        if (!username.equals("") && !pass.equals("")) {

                            if (username.length() == 11 && faToEn(username).startsWith("09")) {

                                check(username, pass);

                            } else {
                                Toast.makeText(ActivityStart2.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ActivityStart2.this, "لطفا شماره تلفن همراه و رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();

                        }

                    }
                }

                break;
        }
    }
}
