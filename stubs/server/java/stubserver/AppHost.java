/*
 * Does the device's part under Robolectric. Unlike a phone, it gives every sound the same length.
 * It starts a screen the app asks for only when next is called, and it drives each screen's
 * lifecycle by hand through its controller.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app: Robolectric runs it, this class does what the phone
 * would (starts the replacement API server, gives the media player the length of each sound,
 * launches the app from its launcher intent and follows the screens it opens).
 */
public final class AppHost {

    /** Length the media player reports for every sound the app plays, in ms. */
    public static final int SOUND_MS = 20000;

    /** The screens started here, to take them through the rest of their lifecycle. */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    private AppHost() {
    }

    public static void prepare() {
        ApiServer.ensureStarted();
        // Every source, whatever its file, gets SOUND_MS; a real media player reports the sound's
        // own length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    /** Closes every screen still open, as the system does when the app's task goes away. */
    public static void close() {
        for (ActivityController<? extends Activity> screen : screens.values()) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Starts the app as the launcher does and returns the first screen. */
    public static Activity launch() {
        prepare();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ir.ralvilia");
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Unlike the system, this leaves the screen underneath resumed when the new one opens,
            // which is why back pauses and stops it before bringing it forward.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.put(screen.get(), screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the screen that the activity (or anything in the app) asked for last, or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : start(intent);
    }

    /**
     * Leaves the top screen as the system does once it has finished (or back is pressed): it is paused,
     * stopped and destroyed, and the screen under it (if given), covered until now, comes to the front
     * again (onRestart, onStart, onResume).
     */
    public static void back(Activity top, Activity under) {
        ActivityController<? extends Activity> gone = screens.remove(top), front = screens.get(under);
        if (front != null) front.pause().stop();
        gone.pause();
        if (front != null) front.restart().start().resume();
        gone.stop().destroy();
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper while the network threads work, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts that the screen shows, in order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
