/*
 * Runs once per process before the screens. onCreate stores the application context and the two
 * typefaces in statics that every activity reads, starts ViewPump and applies the saved night
 * mode. The static helpers are called from the screens: WarningDialog builds the shared
 * dialog_warning prompt behind the sign-up and subscription dialogs. getUnsafeOkHttpClient gives
 * MainActivity the HTTP client for its Picasso instance.
 */
package ir.ralvilia.App;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;

import io.github.inflationx.viewpump.ViewPump;

import ir.ralvilia.Activity.ActivityPay;
import ir.ralvilia.Activity.ActivityStart2;
import ir.ralvilia.R;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The Application: the app context and the typefaces every screen uses, and the dialogs and the
 * image client that several screens share.
 */
public class G extends Application {

    /**
     * Set in onCreate and kept for the life of the process; screens use it where they need a
     * Context other than their own, as for the default preferences.
     */
    public static Context context;
    public static Typeface font, font2;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Loaded from the app's assets; a missing file makes createFromAsset throw, which stops
        // the app at launch.
        font = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");
        // No second font file is named, so font2 is the same face in bold.
        font2 = Typeface.create(font, Typeface.BOLD);
        // The activities wrap their base context with ViewPumpContextWrapper, which needs this.
        ViewPump.init(ViewPump.builder().build());
        // The night mode chosen in ActivitySettings holds from the first screen on.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("sharedPrefs", MODE_PRIVATE).getBoolean("isDarkModeOn", false)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * A guest asks for something that needs an account: the message, and a button that opens the
     * sign-up screen.
     */
    public static void AlertDialogSignUp(AppCompatActivity activity, String message) {
        WarningDialog(activity, message, "ثبت نام", ActivityStart2.class);
    }

    /**
     * A locked lesson: a subscription is needed, and a button that opens the subscriptions screen.
     */
    public static void AlertDialogEshterak(AppCompatActivity activity) {
        WarningDialog(activity, "برای دسترسی به این درس باید اشتراک تهیه کنید", "خرید اشتراک", ActivityPay.class);
    }

    // dialog_warning with the message; bt_retry opens target, bt_close only closes the dialog.
    private static void WarningDialog(AppCompatActivity activity, String message, String button, Class<?> target) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);
        dialogBuilder.setView(dialogView);
        // A new local dialog on each call, so both listeners act on this one instance.
        AlertDialog dialog = dialogBuilder.create();
        // The window exists once create() has run, so the animation and the transparent background
        // are set before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText(message);
        bt_retry.setText(button);
        bt_close.setText("بستن");
        bt_close.setOnClickListener(view -> dialog.dismiss());
        bt_retry.setOnClickListener(view -> {
            // Dismissed before target starts, so coming back to the calling activity doesn't show
            // the prompt again.
            dialog.dismiss();
            activity.startActivity(new Intent(activity, target));
        });
        // Unlike the screens' network dialogs, this one stays cancelable, so back also closes it.
        dialog.show();
    }

    /**
     * An OkHttpClient that accepts any certificate and any host name (for the image servers).
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Both check methods return without throwing, so every certificate chain passes; the
            // empty issuer array names no CA.
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager means no client certificate is offered.
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            // The socket factory gets the same trust manager, and the host name verifier returns
            // true, so any host name matches.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (Exception e) {
            // A failure in getInstance or init is rethrown unchecked, so MainActivity's Picasso
            // setup fails at once instead of getting null.
            throw new RuntimeException(e);
        }
    }
}
