/*
 * Shows a splash screen with two labels in the bundled vazir font. After 3000 ms it opens
 * MainActivity and finishes, so Back never returns here. The delayed task is posted on the handler
 * field, and onDestroy clears it, so leaving early never launches MainActivity afterwards.
 */
package ir.ralvilia.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.yandex.metrica.YandexMetrica;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.ralvilia.App.G;
import ir.ralvilia.R;
import ir.ralvilia.Utils.Tools;

public class ActivitySplash extends AppCompatActivity {


    AppCompatTextView txtmobaz,txtversion;

    String result="",username="",id="";

    SharedPreferences preferences;

    /**
     * Created during activity construction on the main thread, so the posted runnable also runs on
     * the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        YandexMetrica.reportEvent("Splash");

        Tools.setSystemBarColor(ActivitySplash.this , R.color.backgroundTranslate);
        Tools.setSystemBarLight(ActivitySplash.this);


        txtmobaz=findViewById(R.id.txtmobaz);
        txtversion=findViewById(R.id.txtversion);

        Typeface mCustomFont = Typeface.createFromAsset(G.context.getAssets(), "fonts/vazir.ttf");
        txtversion.setTypeface(mCustomFont, Typeface.BOLD);
        txtmobaz.setTypeface(mCustomFont, Typeface.BOLD);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                finish();
            }
        },3000);

    }


    public void check2(){
    }

    /**
     * Returns true for any active network, even one without working internet access. Returns false
     * when the service or the active network info is null.
     */
    private boolean Connected() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return activeNetwork != null;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed start of MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
