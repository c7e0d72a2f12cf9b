/*
 * Static helpers for the current activity's window and for the clipboard. Each does its whole job
 * in one call and keeps no state between calls.
 */
package ir.ralvilia.Utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class Tools {

    /**
     * Paints the status bar with the given colour resource.
     */
    public static void setSystemBarColor(Activity act, @ColorRes int color) {
        Window window = act.getWindow();
        // The status bar colour is drawn only when the window draws system bar backgrounds and the
        // bar is not translucent, so both flags are set before the colour is applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    /**
     * Dark status bar icons, for a light status bar (Android 6 and up).
     */
    public static void setSystemBarLight(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = act.getWindow().getDecorView();
            // OR-ing adds the light-bar bit and keeps the other system UI flags already set; below
            // Android 6 nothing changes.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Light status bar icons again, for a dark status bar.
     */
    public static void clearSystemBarLight(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = act.getWindow().getDecorView();
            // AND-ing with the inverted flag clears only the light-bar bit.
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void copyToClipboard(Context context, String data) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("clipboard", data));
        Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show();
    }
}
