/*
 * Robolectric tests of the tool screens: the settings screen's daily reminder and night mode, the
 * translate screen working against the glossary Translator, offline model download with retry, the
 * support chat's storage permission, and the movie screen. Most tests reach their screen through
 * open, which builds home, clicks a card and returns whatever activity that click started. The
 * night-mode test changes AppCompatDelegate's process-wide default mode, so dayMode resets it
 * after every test. The test also calls the Application's onCreate again to act as a cold start.
 * night judges a screen dark or light from the luminance of its root background.
 */
package ir.ralvilia;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ir.ralvilia.Activity.ActivitySettings;
import ir.ralvilia.Activity.ActivityTranslate;
import ir.ralvilia.Activity.ActivityWebView;
import ir.ralvilia.Activity.MainActivity;
import ir.ralvilia.Activity.MoviePlayerActivity;
import ir.ralvilia.Utils.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, translate, support chat, movie screen. */
public class ToolsJobsTest extends AppTest {

    /**
     * The one Application of the test run. Alarm, notification, clipboard and connectivity
     * services are taken from it, and permissions are granted or denied on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dayMode() {
        // setDefaultNightMode is static and outlives a test. Without this reset, a test that ends
        // in night mode would start the following tests dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Needs the card to start an activity. Otherwise AppHost.next has nothing new to return for
     * the cast in the caller.
     */
    private Activity open(int card) {
        MainActivity home = home();
        home.findViewById(card).performClick();
        return AppHost.next(home);
    }

    @Test
    public void settingsReminderAlarmAndNightMode() {
        ActivitySettings settings = (ActivitySettings) open(R.id.card_settings);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        CompoundButton remember = settings.findViewById(R.id.SwitchMaterial_remember);
        // Starting with the switch off and no alarm scheduled proves that the alarm found later
        // comes from the picker.
        assertFalse(remember.isChecked());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The time picker: type 18:45 on its keyboard, then OK.
        settings.findViewById(R.id.cs_remember).performClick();
        // Idling lets the fragment transaction run, so the picker can be found by its tag. Before
        // that, findFragmentByTag returns null.
        AppHost.idle(0);
        Dialog picker = ((TimePickerDialog) settings.getSupportFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog();
        View hours = picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_hours);
        // On the picker's keyboard input, the keys 1, 8, 4, 5 in turn enter 18:45.
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5}) {
            hours.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppHost.idle(0);
        assertTrue(remember.isChecked());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Reading the trigger time through Calendar uses the default time zone, the same one the
        // picker's hour and minute are meant in.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The trigger must lie in the future. If the test runs after 18:45, the alarm must
        // therefore fall on the next day's 18:45.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The alarm fires: the reminder notification shows.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) needs at least one notification posted by the receiver. An empty list throws
        // here.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentText().length() > 0);

        // Off cancels it.
        remember.performClick();
        // Turning the switch off must cancel the alarm, leaving none scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Night mode is stored, the screens turn dark and read it (translate's discard icon).
        assertFalse(night(settings));
        settings.findViewById(R.id.SwitchMaterial_day_night).performClick();
        // The test reads the preference file and key directly, so it depends on the exact names
        // "sharedPrefs" and "isDarkModeOn".
        assertTrue(app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getBoolean("isDarkModeOn", false));
        ActivityTranslate translate = (ActivityTranslate) open(R.id.card_translate);
        assertTrue(night(translate));
        ImageView discard = translate.findViewById(R.id.img_delete);
        // getCreatedFromResId shows which resource the icon was made from: the dark variant once
        // night mode is on.
        assertEquals(R.drawable.icon_discard_dark, shadowOf(discard.getDrawable()).getCreatedFromResId());

        // A new start of the app on a day-mode phone (its Application created again) keeps it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The notnight qualifier makes the device itself light. Running onCreate again then acts
        // as a fresh start, and the settings screen must still be dark from the stored preference
        // alone.
        RuntimeEnvironment.setQualifiers("+notnight");
        app.onCreate();
        assertTrue(night(open(R.id.card_settings)));
    }

    /** The screen's own background is a dark one. */
    private static boolean night(Activity screen) {
        // Takes the first child of the content frame, which is the screen's root layout. Its
        // background must be a ColorDrawable, or the cast below throws.
        View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A luminance below 0.2 counts as dark. For example, #121212 gives about 0.006 and white
        // gives 1.0.
        return Color.luminance(((ColorDrawable) root.getBackground()).getColor()) < 0.2f;
    }

    @Test
    public void translateBothWaysCopyAndClear() {
        ActivityTranslate translate = (ActivityTranslate) open(R.id.card_translate);
        AppHost.idle(0);
        // A dialog must have been shown on opening, or getLatestDialog is null. With the network
        // up, the download completes at once, so the dialog is already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(translate, R.id.edt_input, "Hello friend!");
        translate.findViewById(R.id.img_translate).performClick();
        AppHost.idle(0);
        // Each glossary word is replaced in place, and the space and "!" pass through unchanged.
        assertEquals("سلام دوست!", text(translate, R.id.txt_output));

        translate.findViewById(R.id.img_change).performClick();
        // img_change swaps the direction, and the source label then names Persian.
        assertEquals("فارسی", text(translate, R.id.txt_england));
        type(translate, R.id.edt_input, "کتاب خوب");
        translate.findViewById(R.id.img_translate).performClick();
        AppHost.idle(0);
        // The words are replaced one by one and keep their input order, so the result reads "book
        // good" and not a reordered sentence.
        assertEquals("book good", text(translate, R.id.txt_output));

        translate.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("book good", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("کپی شد", ShadowToast.getTextOfLatestToast());
        // The toast count covers the whole test, so translating must show no toast and copying
        // exactly one.
        assertEquals(1, ShadowToast.shownToastCount());

        // Clearing must empty both the input and the output.
        translate.findViewById(R.id.img_delete).performClick();
        assertEquals("", text(translate, R.id.edt_input));
        assertEquals("", text(translate, R.id.txt_output));
    }

    @Test
    public void translateOfflineDownloadWaitsForRetry() {
        MainActivity home = home();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network goes away before the card is clicked, so the screen's first download attempt
        // is made offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.card_translate).performClick();
        // Not made visible (that runs the main looper dry), a bounded number of tasks: an endless retry never ends.
        ActivityController<ActivityTranslate> screen = Robolectric.buildActivity(ActivityTranslate.class,
                shadowOf(home).getNextStartedActivity()).create().start().resume();
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Exactly one toast must appear during the offline attempt, along with the retry dialog.
        assertEquals(1, ShadowToast.shownToastCount());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // Restoring the same network object before tapping retry lets the second download succeed.
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.findViewById(R.id.bt_retry).performClick();
        AppHost.idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // both models downloaded
        // This screen was built by hand rather than through AppHost, so the test takes it through
        // pause, stop and destroy itself.
        screen.pause().stop().destroy();
    }

    @Test
    public void supportChatAsksStoragePermission() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityWebView denied = (ActivityWebView) open(R.id.card_support);
        PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        // Denying on the shadow application keeps the permission state in line with the DENIED
        // result passed in below.
        shadowOf(app).denyPermissions(storage);
        // The result goes to the activity by hand, reusing the request code it asked with, because
        // Robolectric shows no permission prompt.
        denied.onRequestPermissionsResult(asked.requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("دسترسی را فعال نکردید!", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        // A denied permission must leave the web view with no page loaded.
        assertNull(shadowOf((WebView) denied.findViewById(R.id.webview)).getLastLoadedUrl());

        ActivityWebView chat = (ActivityWebView) open(R.id.card_support);
        // The grant is stored on the shared application, so it stays in force for the third
        // opening below.
        shadowOf(app).grantPermissions(storage);
        chat.onRequestPermissionsResult(shadowOf(chat).getLastRequestedPermission().requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(chat.isFinishing());
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));

        // Granted already: loads at once without asking.
        ActivityWebView again = (ActivityWebView) open(R.id.card_support);
        // Because the grant from the step above persists, this opening must make no request at
        // all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void movieScreenFullScreenWaitsAndCloses() {
        Activity movie = AppHost.start(new Intent(app, MoviePlayerActivity.class).putExtra("link", "https://example.com/film.mp4"));
        // The movie screen must run full screen: the FULLSCREEN bit is set in the window flags.
        assertNotEquals(0, movie.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the video prepares. Pressing back on it, then the
        // full-screen button, must finish the screen.
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        wait.onBackPressed();
        movie.findViewById(R.id.img_fullscreen).performClick();
        assertTrue(movie.isFinishing());
    }
}
