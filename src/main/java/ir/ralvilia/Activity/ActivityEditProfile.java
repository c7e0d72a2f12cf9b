/*
 * Lets the user change name, family and email. onCreate reads the account id and token from the
 * default preferences and fills the fields, and a tap on card_ok checks the trimmed values and
 * hands them to check. check posts them with the token as a bearer header. On a "succsess" status
 * the server's values overwrite the stored "fname" and "email" and the screen closes, while any
 * other status shows the server's message. With no active network, check opens a retry dialog that
 * calls check again with the same three values.
 */
package ir.ralvilia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's name, family and email on the server and keeps them in the default
 * preferences, where ActivityProfile and the sign-in screens keep them.
 */
public class ActivityEditProfile extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back;
    TextView txt_title, txt_ok;
    TextInputEditText edt_name, edt_family, edt_email;
    CardView card_ok;
    SharedPreferences preferences;
    /**
     * userid and token start as "" and are filled in onCreate; getParams and getHeaders read them
     * when Volley builds the request, so an account with nothing stored sends empty values.
     */
    String userid = "";
    String token = "";
    /**
     * Created anew on each check call and dismissed by the success and the error listener alike.
     */
    ProgressDialog pd;
    /**
     * Kept as a field so the retry lambda can dismiss this dialog before calling check again.
     */
    private AlertDialog dialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        YandexMetrica.reportEvent("Edit Profile");
        Tools.setSystemBarColor(this, R.color.backgroundMain);
        if (getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false)) {
            Tools.clearSystemBarLight(this);
        } else {
            Tools.setSystemBarLight(this);
        }

        img_back = findViewById(R.id.img_back);
        txt_title = findViewById(R.id.txt_title);
        txt_ok = findViewById(R.id.txt_ok);
        edt_name = findViewById(R.id.edt_name);
        edt_family = findViewById(R.id.edt_family);
        edt_email = findViewById(R.id.edt_email);
        card_ok = findViewById(R.id.card_ok);
        txt_title.setTypeface(G.font2);
        txt_ok.setTypeface(G.font2);
        edt_name.setTypeface(G.font);
        edt_family.setTypeface(G.font);
        edt_email.setTypeface(G.font);

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        userid = preferences.getString("id", "");
        // Both keys fall back to "" when the account was never stored.
        token = preferences.getString("token", "");
        // name and family as profile/me gave them to ActivityProfile
        edt_name.setText(getIntent().getStringExtra("name"));
        edt_family.setText(getIntent().getStringExtra("family"));
        // The email comes from the preferences rather than the intent, so it shows the value last
        // saved by the success branch of check.
        edt_email.setText(preferences.getString("email", ""));

        img_back.setOnClickListener(this);
        card_ok.setOnClickListener(this);
    }

    /**
     * Runs only after onClick has rejected empty fields. getParams and the retry dialog both
     * capture these three values, so a retry resends what was typed before the dialog opened, not
     * what the fields hold now.
     */
    public void check(String name, String family, String email) {
        if (Connected()) {
            pd = new ProgressDialog(ActivityEditProfile.this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest request = new StringRequest(Request.Method.POST, "https://panel.example/api/v1/profile/edit", response -> {
                // Dismissed first, so the progress dialog closes even when the body below fails to
                // parse.
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status must equal the literal "succsess". Any other value shows
                    // "message", and if that key is missing the JSONException is only printed, so
                    // the user sees nothing after the progress dialog closes.
                    if (jsonObject.getString("status").equals("succsess")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        SharedPreferences.Editor editor = preferences.edit();
                        // Joins the server's name and family with one space: name "x" and family
                        // "y" store "x y". The server's values are kept, not the typed ones.
                        editor.putString("fname", data.getString("name") + " " + data.getString("family"));
                        editor.putString("email", data.getString("email"));
                        editor.apply();
                        Toast.makeText(ActivityEditProfile.this, "با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ActivityEditProfile.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> pd.dismiss()) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", userid);
                    params.put("name", name);
                    params.put("family", family);
                    params.put("email", email);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }
            };
            // Keeps the response out of Volley's cache, so each edit goes to the server.
            request.setShouldCache(false);
            queue.add(request);
        } else {
            AlertDialog(name, family, email);
        }
    }

    private void AlertDialog(String name, String family, String email) {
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
            check(name, family, email);
        });
        // Not cancelable, so back or an outside tap can't hide it; close finishes the whole
        // screen, and retry runs check again.
        dialog2.setCancelable(false);
        dialog2.show();
    }

    /**
     * True whenever the system reports an active network; a missing ConnectivityManager counts as
     * offline. A server that can't be reached still passes this test and ends in the error
     * listener.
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
            case R.id.img_back:
                finish();
                break;
            case R.id.card_ok:
                String name = edt_name.getText().toString().trim();
                String family = edt_family.getText().toString().trim();
                String email = edt_email.getText().toString().trim();
                // The values were trimmed first, so a field holding only spaces counts as empty
                // and no request is sent.
                if (name.equals("") || family.equals("") || email.equals("")) {
                    Toast.makeText(ActivityEditProfile.this, "لطفا همه فیلدها را پر کنید", Toast.LENGTH_LONG).show();
                } else {
                    check(name, family, email);
                }
                break;
        }
    }
}
