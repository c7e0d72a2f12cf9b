/*
 * Drives the app's entry screen. One layout holds a start panel, a login panel, a signup panel, a
 * phone-entry panel for password recovery and a code-entry panel, and slide-and-fade animations
 * switch between them. Taps and keyboard actions read the fields, test phone numbers after faToEn
 * converts Persian digits, and call one of five check methods. Each check method posts form
 * parameters through PostVolley with a freshly built IResult callback. The callbacks either keep
 * the server-issued code in a shared field and open the code panel, or store the user in default
 * SharedPreferences and hand off to ActivitySplash. A shared remember flag decides whether the
 * code panel serves recovery or signup, and a one-minute CountDownTimer gates resending.
 */
package ir.ralvilia.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.IResult;
import ir.ralvilia.Utils.PostVolley;
import ir.ralvilia.Utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import soup.neumorphism.NeumorphCardView;

/**
 * Every tappable label goes through the single onClick switch at the end. Network work is
 * asynchronous and reports back through the IResult fields, so UI changes after a request happen
 * inside those callbacks, not in the check methods.
 */
public class ActivityStart extends AppCompatActivity implements View.OnClickListener {

    /**
     * Counts down the resend delay. Each setTimer call assigns a new one, and onDestroy cancels
     * whatever the field holds.
     */
    CountDownTimer timer;
    /**
     * Offline warning dialog built by AlertDialog(). It is kept as a field so the retry lambda can
     * dismiss it before starting the request again.
     */
    private AlertDialog dialog;
    /**
     * Default SharedPreferences. onCreate writes the Intro flag here, and the login and insert
     * callbacks write the signed-in user's fields here.
     */
    SharedPreferences preferences;
    /**
     * Blocking, non-cancelable progress dialog. Each check method creates a new one, and each
     * callback branch dismisses whichever dialog the field holds when the response arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Neumorphic card containers, grouped by name prefix (login, signup, code, code2). The
     * matching show and hide methods move each group together.
     */
    NeumorphCardView card_logo, card_signup, card_login_pass, card_login_tel, card_login_login, card_signup_tel, card_signup_name, card_signup_family, card_signup_email, card_signup_pass, card_signup_signup, card_code_code, card_code_ok, card_code_code2, card_code_ok2, card_code_send;
    /**
     * Titles and tappable labels. The tappable ones are wired to onClick in onCreate, and
     * txt_code_timer shows the mm : ss countdown while a resend is blocked.
     */
    TextView txt_title, txt_login, txt_signup, txt_login_signup, txt_signup_login, txt_law, txt_vorood, txt_login_login, txt_name, txt_sabtenam, txt_signup_signup, txt_code, txt_code_wrong,
            txt_code_ok, txt_code2, txt_code_wrong2, txt_code_ok2, txt_code_timer, txt_remember, txt_code_send;
    ConstraintLayout cs_law;
    MaterialCheckBox checkbox;
    MaterialRippleLayout rip_login, rip_remember;
    /**
     * Input fields. Phone numbers, codes and passwords are read as typed and pass through faToEn
     * only when tested or sent, so Persian digits are accepted everywhere.
     */
    TextInputEditText edt_login_tel, edt_login_pass, edt_signup_tel, edt_signup_name, edt_signup_family, edt_signup_email, edt_signup_pass, edt_code_code, edt_code_code2;


    /**
     * One callback per endpoint: login (no suffix), register (2), password reset (3), user insert
     * (4) and code resend (5). Each initVolleyCallback method rebuilds its field just before the
     * request.
     */
    IResult mResultCallback = null, mResultCallback2 = null, mResultCallback3 = null, mResultCallback4 = null, mResultCallback5 = null;
    /**
     * Values carried between steps. The signup handlers fill the user fields so check4 can reuse
     * them after the code is confirmed. code holds the last code returned by the server, and the
     * code panel's input is compared against it.
     */
    String name = "", family = "", email = "", username = "", pass = "", code = "";
    /**
     * True once the user picks password recovery. It selects the code panel's label, which field a
     * resend reads the phone from, and whether a matching code leads to login or to account
     * creation. The register callback sets it back to false.
     */
    boolean remember = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar gets the translucent background colour and light-style icons through
        // Tools.
        setContentView(R.layout.activity_start);
        Tools.setSystemBarColor(this, R.color.backgroundTranslate);
        Tools.setSystemBarLight(this);


        card_logo = findViewById(R.id.card_logo);
        txt_title = findViewById(R.id.txt_title);
        txt_name = findViewById(R.id.txt_name);
        txt_login = findViewById(R.id.txt_login);
        txt_signup = findViewById(R.id.txt_signup);
        txt_code_timer = findViewById(R.id.txt_code_timer);

        rip_login = findViewById(R.id.rip_login);
        rip_remember = findViewById(R.id.rip_remember);

        checkbox = findViewById(R.id.checkbox);

        txt_login_signup = findViewById(R.id.txt_login_signup);
        txt_vorood = findViewById(R.id.txt_vorood);
        txt_login_login = findViewById(R.id.txt_login_login);


        card_signup = findViewById(R.id.card_signup);
        card_login_tel = findViewById(R.id.card_login_tel);
        card_login_pass = findViewById(R.id.card_login_pass);
        card_login_login = findViewById(R.id.card_login_login);

        edt_login_tel = findViewById(R.id.edt_login_tel);
        edt_login_pass = findViewById(R.id.edt_login_pass);

        txt_signup_login = findViewById(R.id.txt_signup_login);
        txt_code_send = findViewById(R.id.txt_code_send);

        txt_sabtenam = findViewById(R.id.txt_sabtenam);
        txt_signup_signup = findViewById(R.id.txt_signup_signup);

        card_signup_tel = findViewById(R.id.card_signup_tel);
        card_signup_name = findViewById(R.id.card_signup_name);
        card_signup_family = findViewById(R.id.card_signup_family);
        card_signup_email = findViewById(R.id.card_signup_email);
        card_signup_pass = findViewById(R.id.card_signup_pass);
        card_signup_signup = findViewById(R.id.card_signup_signup);
        card_code_send = findViewById(R.id.card_code_send);

        edt_signup_tel = findViewById(R.id.edt_signup_tel);
        edt_signup_name = findViewById(R.id.edt_signup_name);
        edt_signup_family = findViewById(R.id.edt_signup_family);
        edt_signup_email = findViewById(R.id.edt_signup_email);
        edt_signup_pass = findViewById(R.id.edt_signup_pass);

        cs_law = findViewById(R.id.cs_law);
        txt_law = findViewById(R.id.txt_law);

        txt_code = findViewById(R.id.txt_code);
        txt_code_wrong = findViewById(R.id.txt_code_wrong);
        txt_code_ok = findViewById(R.id.txt_code_ok);
        card_code_code = findViewById(R.id.card_code_code);
        card_code_ok = findViewById(R.id.card_code_ok);
        edt_code_code = findViewById(R.id.edt_code_code);

        txt_code2 = findViewById(R.id.txt_code2);
        txt_code_wrong2 = findViewById(R.id.txt_code_wrong2);
        txt_code_ok2 = findViewById(R.id.txt_code_ok2);
        card_code_code2 = findViewById(R.id.card_code_code2);
        card_code_ok2 = findViewById(R.id.card_code_ok2);
        edt_code_code2 = findViewById(R.id.edt_code_code2);

        txt_remember = findViewById(R.id.txt_remember);

        // Two-tone switch prompts built by the spannable helpers. The whole TextView is the click
        // target, not only the coloured tail.
        txt_login_signup.setText(generateCenterSpannableText());
        txt_signup_login.setText(generateCenterSpannableText2());

        // G.font2 and G.font are typefaces held by G; the name and signup labels are drawn bold.
        txt_name.setTypeface(G.font2, Typeface.BOLD);
        txt_title.setTypeface(G.font2);
        txt_signup.setTypeface(G.font, Typeface.BOLD);


        // Intro is written as false on every creation of this screen. The application context from
        // G is used, so this is the app-wide default preference file.
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Intro", false);
        editor.apply();

        // Starts the four secondary panels off-screen and GONE. A 10 ms hide moves each view 600
        // px away, fades it to zero and sets GONE at the end, leaving only the start panel. The
        // show methods later animate translation back to 0 and alpha to 1.
        hideFirstLoginView(10);
        hideFirstSignUpView(10);
        hideFirstCodeView(10);
        hideFirstCodeView2(10);

        // Keyboard Next on the login phone moves focus to the password. Returning true consumes
        // the action, so the IME's default handling does not also run.
        edt_login_tel.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_NEXT) {
                edt_login_pass.requestFocus();
                return true;
            }
            return false;
        });


        // Keyboard Done on the login password submits. Only emptiness is tested on this path; the
        // 11-character 09 test sits in the login button handler. The local user and pass shadow
        // the fields, so the shared username and pass keep their old values.
        edt_login_pass.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {

                String user = edt_login_tel.getText().toString();
                String pass = edt_login_pass.getText().toString();

                if (!user.equals("") && !pass.equals("")) {
                    check(user, pass);
                } else {
                    Toast.makeText(ActivityStart.this, "لطفا شماره تلفن همراه خود را وارد کنید", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
            return false;
        });


        // Signup focus order runs name, phone, email, password. The family field has no action
        // handler of its own here.
        edt_signup_tel.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_NEXT) {
                edt_signup_email.requestFocus();
                return true;
            }
            return false;
        });

        edt_signup_email.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_NEXT) {
                edt_signup_pass.requestFocus();
                return true;
            }
            return false;
        });

        edt_signup_name.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_NEXT) {
                edt_signup_tel.requestFocus();
                return true;
            }
            return false;
        });

        // Done on the signup password submits like the signup button, minus the terms checkbox
        // test. The fields are copied into the shared strings so check4 can send them again once
        // the activation code matches.
        edt_signup_pass.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {

                username = edt_signup_tel.getText().toString();
                name = edt_signup_name.getText().toString();
                family = edt_signup_family.getText().toString();
                pass = edt_signup_pass.getText().toString();
                email = edt_signup_email.getText().toString();

                if (!username.equals("") && !name.equals("") && !pass.equals("")) {
                    // Example: eleven Persian digits pass the length test as typed, since each is
                    // one char. faToEn turns them into ASCII such as 09123456789, which starts
                    // with 09. Ten digits, or a number starting with 9, shows the format toast
                    // instead.
                    if (username.length() == 11 && faToEn(username).startsWith("09")) {

                        // The password travels as check2's code argument, and check2 sends it
                        // under the code key.
                        check2(username, pass, email, name, family);

                    } else {
                        Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityStart.this, "لطفا فیلدهای خالی را پر کنید", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
            return false;
        });

        // Done on the recovery phone field starts the password reset, with the same 11-character
        // 09 test the txt_code_ok button applies.
        edt_code_code.setOnEditorActionListener((textView, action, keyEvent) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {

                String user = edt_code_code.getText().toString();

                if (!user.equals("")) {

                    if (user.length() == 11 && faToEn(user).startsWith("09")) {

                        check3(user);
                    } else {
                        Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ActivityStart.this, "لطفا شماره تلفن خود را وارد کنید", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
            return false;
        });


        // All tappable labels share this activity as listener; onClick tells them apart by view
        // id.
        txt_login.setOnClickListener(this);
        txt_signup.setOnClickListener(this);
        txt_login_signup.setOnClickListener(this);
        txt_signup_login.setOnClickListener(this);
        txt_code_wrong.setOnClickListener(this);
        txt_code_wrong2.setOnClickListener(this);
        txt_login_login.setOnClickListener(this);
        txt_signup_signup.setOnClickListener(this);
        txt_code_ok.setOnClickListener(this);
        txt_code_ok2.setOnClickListener(this);
        txt_remember.setOnClickListener(this);
        txt_law.setOnClickListener(this);
        txt_code_send.setOnClickListener(this);

    }

    /**
     * Asks the server to send a code again. type is "password" on the recovery path and "code" on
     * the signup path (see onClick), and name is filled only for signup. Offline, the warning
     * dialog gets sms true, signup false and type in the pass slot, so retry comes back here as
     * long as type is non-empty.
     */
    public void check5(String username, String type, String name) {
        if (Connected()) {

            // Shown only once a network is known to exist; non-cancelable, so the user waits until
            // a callback dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();

            // The callback is rebuilt before PostVolley is constructed. PostVolley receives the
            // field's value at construction, and on the first call that value would otherwise
            // still be null.
            initVolleyCallback5();

            // tel, type and fname all go through faToEn; for non-digit text such as the name,
            // faToEn changes nothing.
            params.put("tel", faToEn(username));
            params.put("type", faToEn(type));
            params.put("fname", faToEn(name));

            PostVolley fetchData = new PostVolley(ActivityStart.this, mResultCallback5);
            String url = "https://panel.service.example/api/v1/sendCode";
            fetchData.postVolley(url, params);
        } else {
            AlertDialog(username, type, "", name, "", true, false);
        }
    }

    /**
     * Builds the handler for check5. On a success status, data.result picks the path: OK carries
     * the code as a string, while Sent carries it as an integer that is turned back into text.
     * Both store the code and reopen the code panel, which restarts the one-minute timer. Any
     * other result only closes the progress dialog.
     */
    void initVolleyCallback5() {


        mResultCallback5 = new IResult() {


            @Override
            public void notifySuccess(String response) {

                try {
                    JSONObject json_response = new JSONObject(response);
                    // status must equal the exact literal compared here. Any other status counts
                    // as a failure, and the server's message field is shown.
                    if (json_response.getString("status").equals("succsess")) {
                        JSONObject data = json_response.getJSONObject("data");
                        String result = data.getString("result");

                        if (result.equals("OK")) {

                            // This callback has no common dismiss after the if chain, so every
                            // branch closes the progress dialog itself.
                            progressDialog.dismiss();
                            code = data.getString("code");
                            showCodeView2();

                        } else if (result.equals("Sent")) {

                            progressDialog.dismiss();
                            // getInt throws JSONException if code is not numeric. Control then
                            // lands in the catch below and shows the generic retry toast, leaving
                            // code unchanged.
                            int code_int = data.getInt("code");

                            code = String.valueOf(code_int);
                            showCodeView2();

                        } else {
                            progressDialog.dismiss();
                        }
                    } else {

                        progressDialog.dismiss();
                        // getString throws if message is absent, so a failure response without it
                        // ends in the generic error toast instead.
                        String message = json_response.getString("message");
                        Toast.makeText(ActivityStart.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void notifyError(VolleyError error) {

                Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        };
    }

    /**
     * Final signup step, reached after the typed activation code matched. It posts phone, the code
     * argument (the signup password passed from onClick), email and names to create the account.
     * Phone, code and email go through faToEn, while name and family are sent as typed. Offline,
     * the dialog gets sms and signup both true, which routes retry back here.
     */
    public void check4(String username, String code, String email, String name, String family) {
        if (Connected()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();

            initVolleyCallback4();

            params.put("tel", faToEn(username));
            params.put("code", faToEn(code));
            params.put("email", faToEn(email));
            params.put("name", name);
            params.put("family", family);

            PostVolley fetchData = new PostVolley(ActivityStart.this, mResultCallback4);
            String url = "https://panel.service.example/api/v1/insertUser";
            fetchData.postVolley(url, params);
        } else {
            AlertDialog(username, code, email, name, family, true, true);
        }
    }

    /**
     * On success, reads the new user from data.user plus data.token, marks FirstRunUpdate false in
     * the Prefs file, writes the user into default preferences and replaces this screen with
     * ActivitySplash. Every JSON read comes before the first apply. A missing key, or an id,
     * access or hours that is not numeric, throws before anything is saved and shows the generic
     * retry toast.
     */
    void initVolleyCallback4() {

        mResultCallback4 = new IResult() {

            @Override
            public void notifySuccess(String response) {

                try {

                    JSONObject json_response = new JSONObject(response);
                    if (json_response.getString("status").equals("succsess")) {
                        JSONObject data = json_response.getJSONObject("data");

                        JSONObject user = data.getJSONObject("user");

                        int id = user.getInt("id");
                        String username = user.getString("username");
                        String password = user.getString("password");
                        // access arrives as a number on this endpoint. It is stored as text and
                        // also drives the pay flag below.
                        int answer = user.getInt("access");
                        String name = user.getString("name");
                        String family = user.getString("family");
                        String code = user.getString("code");
                        String email = user.getString("email");
                        String dateOfLogin = user.getString("date_of_login");
                        int hours = user.getInt("hours");
                        String token = data.getString("token");

                        SharedPreferences pref = getSharedPreferences("Prefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("FirstRunUpdate", false);
                        editor.apply();

                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor pref_editor = preferences.edit();
                        pref_editor.putString("id", String.valueOf(id));
                        pref_editor.putString("username", username);
                        pref_editor.putString("password", password);
                        pref_editor.putString("access", String.valueOf(answer));
                        // First and family names are joined with one space into fname. Example:
                        // name Ali and family Rezaei are stored as "Ali Rezaei".
                        pref_editor.putString("fname", name + " " + family);
                        pref_editor.putString("email", email);
                        pref_editor.putString("code", code);
                        pref_editor.putString("date_of_login", dateOfLogin);
                        pref_editor.putString("hours", String.valueOf(hours));
                        pref_editor.putString("token", token);
                        // Example: access 1 gives pay true; 0 or 2 give false.
                        pref_editor.putBoolean("pay", answer == 1);

                        pref_editor.apply();

                        // finish removes this screen from the back stack, so Back from the splash
                        // does not return to the signup form.
                        startActivity(new Intent(ActivityStart.this, ActivitySplash.class));
                        finish();

                    } else {

                        String message = json_response.getString("message");
                        Toast.makeText(ActivityStart.this, message, Toast.LENGTH_LONG).show();
                    }
                    // Runs on both the success and failure branches. On success it closes the
                    // dialog in the same callback that finished the activity, before the activity
                    // is torn down.
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void notifyError(VolleyError error) {

                Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        };
    }

    /**
     * Starts password recovery for the phone typed on the recovery panel, sent under the username
     * key after faToEn. Offline, the dialog gets sms true, signup false and an empty pass, which
     * the retry lambda maps back to check3.
     */
    public void check3(String username) {
        if (Connected()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> params = new HashMap<>();

            initVolleyCallback3();

            params.put("username", faToEn(username));

            PostVolley fetchData = new PostVolley(ActivityStart.this, mResultCallback3);
            String url = "https://panel.service.example/api/v1/resetPassword";
            fetchData.postVolley(url, params);
        } else {
            AlertDialog(username, "", "", "", "", true, false);
        }
    }

    /**
     * On an OK result the returned code is kept in code, the phone panel slides away over 500 ms,
     * and the code panel opens with the password label, because remember is already true on this
     * path. A success status with any other result only closes the dialog, with no message.
     */
    void initVolleyCallback3() {


        mResultCallback3 = new IResult() {


            @Override
            public void notifySuccess(String response) {

                try {
                    JSONObject json_response = new JSONObject(response);
                    if (json_response.getString("status").equals("succsess")) {
                        JSONObject data = json_response.getJSONObject("data");
                        String result = data.getString("result");

                        if (result.equals("OK")) {
                            code = data.getString("code");
                            hideFirstCodeView(500);
                            showCodeView2();
                        }
                    } else {

                        String message = json_response.getString("message");
                        Toast.makeText(ActivityStart.this, message, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void notifyError(VolleyError error) {

                Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        };
    }

    /**
     * Registers the signup details and asks for an activation code. The code argument holds the
     * form password and is sent under the code key. email is not sent here; it is only carried for
     * the offline retry (sms false, signup true) and for check4 later.
     */
    public void check2(String username, String code, String email, String name, String family) {
        if (Connected()) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("لطفا منتظر بمانید...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            initVolleyCallback2();

            Map<String, String> params = new HashMap<>();
            params.put("tel", faToEn(username));
            params.put("code", faToEn(code));
            params.put("name", name);
            params.put("family", family);

            PostVolley fetchData = new PostVolley(ActivityStart.this, mResultCallback2);
            String url = "https://panel.service.example/api/v1/register";
            fetchData.postVolley(url, params);
        } else {
            AlertDialog(username, code, email, name, family, false, true);
        }
    }

    /**
     * On success, stores data.code for the comparison on the code panel. It clears remember so the
     * panel shows the activation label and a resend reads the signup phone, then hides the signup
     * form and opens the code panel with its timer. A failure status shows the server message and
     * leaves the form in place.
     */
    void initVolleyCallback2() {


        mResultCallback2 = new IResult() {


            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject json_response = new JSONObject(response);

                    if (json_response.getString("status").equals("succsess")) {

                        JSONObject data = json_response.getJSONObject("data");
                        code = data.getString("code");

                        remember = false;
                        hideFirstSignUpView(500);
                        showCodeView2();

                    } else {

                        String message = json_response.getString("message");
                        Toast.makeText(ActivityStart.this, message, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notifyError(VolleyError error) {
                Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Logs in with phone and password, both converted by faToEn. Unlike the other check methods,
     * the progress dialog is shown before the network test, so the offline branch must dismiss it
     * after opening the warning dialog. Offline retry uses sms and signup both false, which maps
     * back here.
     */
    public void check(String username, String pass) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا منتظر بمانید...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (Connected()) {

            initVolleyCallback();

            Map<String, String> params = new HashMap<>();

            params.put("tel", faToEn(username));
            // The password also goes through faToEn, as check2 and check4 do for the value they
            // send under code. A password typed with Persian digits therefore matches one
            // registered with ASCII digits.
            params.put("password", faToEn(pass));

            PostVolley fetchData = new PostVolley(ActivityStart.this, mResultCallback);
            String url = "https://panel.service.example/api/v1/login";
            fetchData.postVolley(url, params);

        } else {
            AlertDialog(username, pass, "", "", "", false, false);
            progressDialog.dismiss();
        }

    }

    /**
     * On success, reads data.user and data.token, writes the user into default preferences and
     * opens ActivitySplash. access and hours are read with getString, which also accepts JSON
     * numbers, so both are stored as text. id is read as an int and stored as text. Failure
     * statuses show the server message; parse errors show the generic retry toast.
     */
    void initVolleyCallback() {


        mResultCallback = new IResult() {


            @Override
            public void notifySuccess(String response) {
                try {
                    JSONObject json_response = new JSONObject(response);
                    if (json_response.getString("status").equals("succsess")) {
                        JSONObject data = json_response.getJSONObject("data");

                        JSONObject user = data.getJSONObject("user");

                        int id = user.getInt("id");
                        String username = user.getString("username");
                        String answer = user.getString("access");
                        String name = user.getString("name");
                        String family = user.getString("family");
                        String code = user.getString("code");

                        String email;
                        // email and image may be JSON null. isNull maps null or a missing key to
                        // an empty string, so the preference always holds a string.
                        if (user.isNull("email")) {
                            email = "";
                        } else {
                            email = user.getString("email");
                        }

                        String image;
                        if (user.isNull("image")) {
                            image = "";
                        } else {
                            image = user.getString("image");
                        }

                        String dateOfLogin = user.getString("date_of_login");
                        String hours = user.getString("hours");
                        String token = data.getString("token");

                        // FirstRunUpdate lives in a separate Prefs file, not in the default
                        // preferences written below.
                        SharedPreferences pref = getSharedPreferences("Prefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("FirstRunUpdate", false);
                        editor.apply();

                        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                        SharedPreferences.Editor pref_editor = preferences.edit();
                        pref_editor.putString("id", String.valueOf(id));
                        pref_editor.putString("username", username);
                        pref_editor.putString("access", answer);
                        pref_editor.putString("fname", name + " " + family);
                        pref_editor.putString("email", email);
                        pref_editor.putString("code", code);
                        pref_editor.putString("image", image);
                        pref_editor.putString("date_of_login", dateOfLogin);
                        pref_editor.putString("hours", hours);
                        pref_editor.putString("token", token);
                        // Example: access "1" gives pay true; "0" or "2" gives false, because this
                        // is an exact string match.
                        pref_editor.putBoolean("pay", answer.equals("1"));

                        pref_editor.apply();

                        startActivity(new Intent(ActivityStart.this, ActivitySplash.class));
                        finish();
                    } else {
                        String message = json_response.getString("message");
                        Toast.makeText(ActivityStart.this, message, Toast.LENGTH_LONG).show();
                    }
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void notifyError(VolleyError error) {

                // Volley errors leave the login panel as it is and only close the dialog after the
                // toast.
                Toast.makeText(ActivityStart.this, "با خطا مواجه شدید.\nدوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        };
    }

    // Converts Persian digits to ASCII digits
    public static String faToEn(String number) {
        // Each of the ten Persian digits is replaced in turn, one char for one char. The length
        // never changes, and every other character is left as it is. Example: a mixed input with
        // Persian 0 and 9 followed by ASCII digits becomes all ASCII. A null argument throws
        // NullPointerException.
        return number.replace("۰", "0")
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

    /**
     * Returns true whenever an active network exists. It does not test whether the server is
     * reachable, so such failures still arrive through notifyError.
     */
    private boolean Connected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null;

    }

    /**
     * Shows the offline warning with Exit and Retry. The sms and signup flags, together with
     * whether pass is empty, tell the retry which request to repeat: check (false, false), check2
     * (false, true), check3 (true, false, empty pass), check5 (true, false, type in pass) and
     * check4 (true, true). Each retry runs the Connected test again, so staying offline opens a
     * fresh dialog.
     */
    private void AlertDialog(String username, String pass, String email, String name, String family, boolean sms, boolean signup) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStart.this);
        View view = LayoutInflater.from(ActivityStart.this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        builder.setView(view);
        dialog = builder.create();
        // The window animation and transparent background are set before show. requireNonNull
        // fails fast if the created dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        // Exit closes the whole activity, not only the dialog.
        bt_close.setOnClickListener(view1 -> finish());
        bt_retry.setOnClickListener(view12 -> {
            dialog.dismiss();

            // Example: check5 offline with type "code" arrives as sms true, signup false, pass
            // "code". The first test fails and the second matches, so check5 runs again with the
            // same phone and name.
            if (sms && signup) {
                check4(username, pass, email, name, family);
            } else if (sms && !pass.equals("")) {
                // check5 passes its type as pass, check3 passes none
                check5(username, pass, name);
            } else if (sms) {
                check3(username);
            } else if (signup) {
                check2(username, pass, email, name, family);
            } else {
                check(username, pass);
            }

        });

        // Not cancelable, so Back or an outside tap cannot dismiss it; the user must choose retry
        // or exit.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Colours all but the last nine characters grey and those nine purple. The split is counted
     * from the end, so it depends on the exact text. Example: this 27-char string is grey for
     * indices 0–18 and purple for 18–27.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("حساب کاربری نداری؟ یکی بساز");
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_700)), 0, s.length() - 9, 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple2)), s.length() - 9, s.length(), 0);
        return s;
    }

    /**
     * Same scheme with an eight-character tail. This 26-char text is grey for indices 0–18 and
     * purple for 18–26.
     */
    private SpannableString generateCenterSpannableText2() {

        SpannableString s = new SpannableString("قبلا ثبت نام کردی؟ وارد شو");
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_700)), 0, s.length() - 8, 0);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple2)), s.length() - 8, s.length(), 0);
        return s;
    }

    /**
     * Wraps the base context with ViewPump, so views inflated for this activity pass through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep animating
        // this activity's views for up to a minute after it is destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }


    /**
     * Slides the start panel out. The login ripple moves right by its own width, the signup card
     * moves left, and the logo moves up by its height, while the title and name fade. Each view
     * goes GONE when its 600 ms animation ends. Widths and heights are read at call time, so the
     * views must already be laid out, which holds once the user can tap them.
     */
    public void hideStartView() {

        rip_login.animate()
                .translationX(rip_login.getWidth())
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rip_login.setVisibility(View.GONE);
                    }
                });

        card_signup.animate()
                .translationX(-card_signup.getWidth())
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup.setVisibility(View.GONE);
                    }
                });

        card_logo.animate()
                .translationY(-card_logo.getHeight())
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_logo.setVisibility(View.GONE);
                    }

                });

        txt_title.animate()
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_title.setVisibility(View.GONE);
                    }

                });

        txt_name.animate()
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_name.setVisibility(View.GONE);
                    }

                });

    }

    /**
     * Brings each login view back to translation 0 and alpha 1 over 600 ms, setting VISIBLE in
     * onAnimationStart so the view is drawn while it slides in. A new listener is set on every
     * view because ViewPropertyAnimator keeps the last one. Without it, the hide method's listener
     * would set the view GONE again when this animation ends.
     */
    public void showLoginView() {
        txt_vorood.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_vorood.setVisibility(View.VISIBLE);
                    }

                });

        card_login_pass.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_login_pass.setVisibility(View.VISIBLE);
                    }

                });

        card_login_tel.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_login_tel.setVisibility(View.VISIBLE);
                    }

                });

        txt_login_signup.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_login_signup.setVisibility(View.VISIBLE);
                    }

                });
        card_login_login.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_login_login.setVisibility(View.VISIBLE);
                    }

                });
        rip_remember.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        rip_remember.setVisibility(View.VISIBLE);
                    }

                });
    }

    /**
     * Pushes the login views 600 px off in alternating directions and fades them over time ms.
     * GONE at the end stops them taking touches and layout space. onCreate passes 10 for an almost
     * instant start state; panel switches pass 500, which overlaps the 600 ms show of the next
     * panel.
     */
    public void hideFirstLoginView(int time) {


        txt_vorood.animate()
                .translationY(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_vorood.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_login_pass.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_login_pass.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_login_tel.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_login_tel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_login_signup.animate()
                .translationY(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_login_signup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_login_login.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_login_login.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        rip_remember.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rip_remember.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });
    }

    /**
     * Mirror of showLoginView for the signup fields, terms row and switch-to-login prompt. Field
     * contents and the checkbox are not reset, so returning to the form keeps earlier input.
     */
    public void showSignUpView() {

        txt_sabtenam.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_sabtenam.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_tel.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_tel.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_name.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_name.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_family.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_family.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_email.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_email.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_pass.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_pass.setVisibility(View.VISIBLE);
                    }

                });

        txt_signup_login.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_signup_login.setVisibility(View.VISIBLE);
                    }

                });

        cs_law.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cs_law.setVisibility(View.VISIBLE);
                    }

                });

        card_signup_signup.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_signup_signup.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * Same hide pattern as the login panel, applied to every signup view including the terms row.
     * The register callback calls it with 500 just before opening the code panel.
     */
    public void hideFirstSignUpView(int time) {

        txt_sabtenam.animate()
                .translationY(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_sabtenam.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_name.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_name.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_family.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_family.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_email.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_email.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_pass.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_pass.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_tel.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_tel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_signup_login.animate()
                .translationY(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_signup_login.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        cs_law.animate()
                .translationY(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        cs_law.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_signup_signup.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_signup_signup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

    }


    /**
     * Hides the recovery phone panel: title, phone card, back link and OK card. It runs at
     * start-up, when the user goes back to login, and after check3 succeeds.
     */
    public void hideFirstCodeView(int time) {

        txt_code.animate()
                .translationY(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_code.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_code_code.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_code.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_code_wrong.animate()
                .translationY(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_code_wrong.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_code_ok.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_ok.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

    }

    /**
     * Opens the recovery phone panel. Only the txt_remember tap reaches it, and that tap also sets
     * remember to true.
     */
    public void showCodeView() {

        txt_code.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_code.setVisibility(View.VISIBLE);
                    }

                });

        card_code_code.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_code_code.setVisibility(View.VISIBLE);
                    }

                });

        txt_code_wrong.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_code_wrong.setVisibility(View.VISIBLE);
                    }

                });

        card_code_ok.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_code_ok.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * Hides the code panel, including the countdown text and the resend card, so both end GONE
     * whatever state the timer left them in.
     */
    public void hideFirstCodeView2(int time) {

        txt_code2.animate()
                .translationY(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_code2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_code_code2.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_code2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_code_wrong2.animate()
                .translationY(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_code_wrong2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_code_ok2.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_ok2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_code_timer.animate()
                .translationX(600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        txt_code_timer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        card_code_send.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(time)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_send.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

    }

    /**
     * Opens the code panel for whichever flow is active; remember picks the password label for
     * recovery or the activation-code label for signup. It ends with setTimer, so every arrival
     * here, including a successful resend, restarts the one-minute wait.
     */
    public void showCodeView2() {

        if (remember) {
            txt_code2.setText("رمز عبور");
        } else {
            txt_code2.setText("کد فعالسازی");
        }

        txt_code2.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_code2.setVisibility(View.VISIBLE);
                    }

                });

        card_code_code2.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_code_code2.setVisibility(View.VISIBLE);
                    }

                });

        txt_code_wrong2.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_code_wrong2.setVisibility(View.VISIBLE);
                    }

                });

        card_code_ok2.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        card_code_ok2.setVisibility(View.VISIBLE);
                    }

                });

        setTimer();
    }

    /**
     * Swaps the resend card out and the countdown text in, then runs a 60 s CountDownTimer.
     * onFinish swaps them back so a new code can be requested. The new timer goes into the field
     * that onDestroy cancels.
     */
    public void setTimer() {

        card_code_send.animate()
                .translationX(-600)
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        card_code_send.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                });

        txt_code_timer.animate()
                .translationX(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        txt_code_timer.setVisibility(View.VISIBLE);
                    }

                });


        // 1000 * 60 is the 60 000 ms total and 1000 the tick interval, giving about sixty onTick
        // calls. The first tick, right after start, sees roughly 60 000 ms and shows 01 : 00.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 59 400 ms left gives 59 whole seconds, minutes 0 and seconds 59, shown
                // as 00 : 59. Integer division drops the leftover milliseconds.
                long minutes = (millisUntilFinished / 1000) / 60;
                long seconds = (millisUntilFinished / 1000) - (minutes * 60);

                // Zero-padding keeps both parts two digits wide, so 5 s reads as 00 : 05 rather
                // than 0 : 5.
                String X = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
                String Y = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
                txt_code_timer.setText(X + " : " + Y);
            }

            @Override
            public void onFinish() {
                if (timer != null) {
                    // The resend card slides back in and becomes tappable, while the countdown
                    // text slides 600 px right and goes GONE.
                    card_code_send.animate()
                            .translationX(0)
                            .alpha(1f)
                            .setDuration(600)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    card_code_send.setVisibility(View.VISIBLE);
                                }

                            });

                    txt_code_timer.animate()
                            .translationX(600)
                            .alpha(0f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    txt_code_timer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                }

                            });
                }
            }
        }.start();
    }

    /**
     * Routes every tappable label by id. Panel switches only run animations; the submit labels
     * validate input and start one of the check requests.
     */
    @Override
    public void onClick(View view) {
        String code2;
        switch (view.getId()) {
            // Resend. On the recovery path the phone comes from the recovery field, with type
            // password and no name. On the signup path it comes from the signup phone field, with
            // type code and the typed first name.
            case R.id.txt_code_send:
                if (remember) {
                    code2 = edt_code_code.getText().toString();
                    check5(code2, "password", "");
                } else {
                    code2 = edt_signup_tel.getText().toString();
                    String name2 = edt_signup_name.getText().toString();
                    check5(code2, "code", name2);
                }
                break;
            case R.id.txt_law:

                // Opens the terms page in whatever app handles ACTION_VIEW for that address; if no
                // app handles it, startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://www.service.example/?page_id=12435"));
                startActivity(browserIntent);
                break;
            case R.id.txt_remember:

                // remember must be set here, before any code arrives, so showCodeView2 and the
                // resend branch pick the recovery behaviour.
                remember = true;

                hideFirstLoginView(500);
                showCodeView();
                break;
            case R.id.txt_login:

                hideStartView();
                showLoginView();
                break;
            case R.id.txt_signup:

                // Order does not matter; both calls only start animations, which run together.
                showSignUpView();
                hideStartView();
                break;
            case R.id.txt_login_signup:

                hideFirstLoginView(500);
                showSignUpView();
                break;
            case R.id.txt_signup_login:

                hideFirstSignUpView(500);
                showLoginView();
                break;
            case R.id.txt_code_wrong:

                hideFirstCodeView(500);
                showLoginView();
                break;
            case R.id.txt_code_wrong2:

                hideFirstCodeView2(500);
                showSignUpView();
                break;
            case R.id.txt_login_login:

                // Copies the fields into the shared username and pass, then requires both
                // non-empty and an 11-character phone that starts with 09 after faToEn before
                // calling check.
                username = edt_login_tel.getText().toString();
                pass = edt_login_pass.getText().toString();

                if (!username.equals("") && !pass.equals("")) {
                    if (username.length() == 11 && faToEn(username).startsWith("09")) {

                        check(username, pass);

                    } else {
                        Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityStart.this, "لطفا شماره تلفن همراه و رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.txt_signup_signup:

                // The terms checkbox must be ticked before anything is read. After that, the same
                // tests as the keyboard Done path apply, and the values are saved for check4.
                if (checkbox.isChecked()) {

                    username = edt_signup_tel.getText().toString();
                    name = edt_signup_name.getText().toString();
                    family = edt_signup_family.getText().toString();
                    pass = edt_signup_pass.getText().toString();
                    email = edt_signup_email.getText().toString();

                    if (!username.equals("") && !name.equals("") && !pass.equals("")) {
                        if (username.length() == 11 && faToEn(username).startsWith("09")) {

                            check2(username, pass, email, name, family);

                        } else {
                            Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityStart.this, "لطفا فیلدهای خالی را پر کنید", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ActivityStart.this, "لطفا قوانین و مقررات را مطالعه کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_code_ok:

                // The recovery phone must be non-empty, 11 characters long and start with 09 after
                // faToEn before check3 runs.
                code2 = edt_code_code.getText().toString();

                if (!code2.equals("")) {
                    if (code2.length() == 11 && faToEn(code2).startsWith("09")) {
                        check3(code2);

                    } else {
                        Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityStart.this, "لطفا شماره تلفن خود را وارد کنید", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txt_code_ok2:

                // Signup confirmation. The typed code, after faToEn, must equal the code kept from
                // the register or resend response. check4 then creates the account from the shared
                // values captured when signup was submitted.
                if (!remember) {

                    code2 = edt_code_code2.getText().toString();

                    if (faToEn(code2).equals(code)) {

                        check4(username, pass, email, name, family);

                    } else {
                        Toast.makeText(ActivityStart.this, "کد تایید صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    code2 = edt_code_code2.getText().toString();

                    // Recovery confirmation: a matching code becomes the password. Example: code
                    // holds 4821 and the user types those digits in Persian; faToEn gives 4821,
                    // the equality holds, and check sends the recovery phone with password 4821.
                    if (faToEn(code2).equals(code)) {

                        // username and pass are overwritten with the recovery values, so an
                        // offline retry of check uses this phone and code.
                        username = edt_code_code.getText().toString();
                        pass = code2;

                        if (!username.equals("") && !pass.equals("")) {
                            if (username.length() == 11 && faToEn(username).startsWith("09")) {

                                check(username, pass);

                            } else {
                                Toast.makeText(ActivityStart.this, "لطفا شماره تلفن را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ActivityStart.this, "لطفا شماره تلفن همراه و رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityStart.this, "رمز عبور صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
