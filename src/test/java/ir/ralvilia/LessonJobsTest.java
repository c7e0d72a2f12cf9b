/*
 * Checks the lessons screen, the lesson player and the subscription list end to end against
 * ApiServer, for a guest, a seeded user and a new user. The tall screen lets all four season 1
 * lessons be laid out, which the row helpers rely on because they index RecyclerView children, not
 * adapter items. Lock state, finished state and the selected subtitle line are read from
 * drawables, visibility and text colour. First-run notes are found as a GuideView on top of the
 * content view.
 */
package ir.ralvilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityConversation;
import ir.ralvilia.Activity.ActivityPay;
import ir.ralvilia.Activity.ActivityPlayer;
import ir.ralvilia.Activity.ActivityProfile;
import ir.ralvilia.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import stubserver.ApiServer;
import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seasons and lessons (and their lock rules), lesson player, subscriptions. */
@Config(qualifiers = "h900dp") // all four lessons of season 1 on screen
public class LessonJobsTest extends AppTest {

    /**
     * Dialog text shown when a lesson needs a subscription; the lock tests look for it in the
     * latest dialog.
     */
    static final String SUBSCRIBE = "برای دسترسی به این درس باید اشتراک تهیه کنید";

    @Test
    public void lessonsScreenShowsSeasonsLessonsExamsAndTour() {
        ActivityConversation c = lessons(home());
        assertEquals(List.of("فصل اول: شروع", "فصل دوم: سفر", "فصل سوم: کار"), texts(c.findViewById(R.id.recycler_view0)));
        assertEquals(List.of("سلام و احوالپرسی", "اولین گفتگو با یک دوست"), texts(row(c, 0)));
        assertEquals("بدون نمره", text(c, R.id.txt_point_final));
        // guest: another season or an exam asks for an account
        tap(c.findViewById(R.id.recycler_view0), 1);
        assertTrue(dialog().contains("برای مشاهده دروس بیشتر ابتدا باید ثبت نام کنید"));
        c.findViewById(R.id.card_sath_exam).performClick();
        assertTrue(dialog().contains("برای شرکت در آزمون ابتدا باید ثبت نام کنید"));
        // bt_retry on the guest dialog leads to ActivityStart2. The intent is checked only by
        // class name and is never launched.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        assertTrue(shadowOf(c).getNextStartedActivity().getComponent().getClassName().endsWith("ActivityStart2"));
        // first-run tour: two notes, each gone on a tap; the second opens lesson 2
        for (int i = 0; i < 2; i++) overlay(c).performClick();
        // Once both notes are dismissed no GuideView is left, and the second note's tap has
        // started the player for lesson 2.
        assertNull(overlay(c));
        ActivityPlayer p = (ActivityPlayer) AppHost.next(c);
        assertTrue(AppHost.waitFor(() -> text(p, R.id.txt_lesson).endsWith("Introducing Yourself")));
        // A second visit to the lessons screen shows no tour, so the first-run state is kept
        // across launches.
        assertNull(overlay(lessons(home())));
    }

    @Test
    @Config(qualifiers = "h480dp") // the last lessons below the screen
    public void failedReloadThenScrollAndATourWithNoLessonToOpen() {
        MainActivity home = home();
        home.findViewById(R.id.card_conversation).performClick();
        ActivityConversation c = (ActivityConversation) AppHost.next(home);
        RecyclerView list = c.findViewById(R.id.recycler_view1);
        // At 480dp fewer than four rows fit, so the adapter holds four items while fewer children
        // are laid out.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0));
        assertTrue(list.getChildCount() < 4);
        // the same season again, the server fails, then a scroll
        ApiServer.breakRoute("GET api/v1/conversation/lessons/", 500, "");
        // The lessons route now answers 500 with an empty body; tapping the season reloads, and
        // the wait dialog must still close.
        tap(c.findViewById(R.id.recycler_view0), 0);
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // After the failed reload the list has no children, even after scrolling.
        list.scrollBy(0, 2000);
        assertEquals(0, list.getChildCount());
        for (int i = 0; i < 2; i++) overlay(c).performClick();
        assertNull(overlay(c));
        // The tour's second note opens a lesson only when one is there, so with an empty list
        // nothing starts.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void playerSoundThatFailsOffersRetryAndIsReleasedOnLeavingOffline() {
        // Opening the first lesson's sound throws IOException, which the player must turn into the
        // network dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://lessons.example/storage/lessons/1.mp3"), new IOException());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the test can check later that the first one
        // was released.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        ActivityConversation c = lessons(home());
        row(c, 0).performClick();
        // The player is built through an ActivityController from the started intent, so the test
        // can drive pause, stop and destroy itself.
        ActivityController<ActivityPlayer> pc = Robolectric.buildActivity(ActivityPlayer.class,
                shadowOf(c.getApplication()).getNextStartedActivity()).setup();
        ActivityPlayer p = pc.get();
        assertTrue(AppHost.waitFor(() -> dialog().contains("لطفا اتصال شبکه خود را بررسی کنید!")));
        ShadowMediaPlayer.resetStaticState(); // the sound can be opened again
        // AppHost.prepare runs again after the shadow reset, before Retry loads the sound again.
        AppHost.prepare();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        // A duration of 00:20 shows the retried sound has been prepared.
        assertTrue(AppHost.waitFor(() -> text(p, R.id.duration).equals("00:20")));
        p.findViewById(R.id.img_play).performClick();
        AppHost.idle(1000);
        p.findViewById(R.id.img_play).performClick(); // paused
        ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut just before leaving, so a retry dialog after destroy could only come
        // from the closed screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        p.findViewById(R.id.img_back).performClick();
        pc.pause().stop().destroy();
        // END is the MediaPlayer state after release, so this shows the first player was released
        // when the screen closed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals("", dialog()); // no retry dialog for the closed screen
    }

    @Test
    public void lockRulesForGuestAndSeededUser() {
        // guest: lesson 3 waits for the placement test, lesson 4 is paid
        ActivityConversation c = lessons(home());
        // Rows are 0-based: row 1 is lesson 2 and is open to guests, while rows 2 and 3 are
        // locked.
        assertFalse(locked(c, 1));
        assertTrue(locked(c, 2) && locked(c, 3));
        // open returns null when no activity starts; a locked row shows a toast or a dialog
        // instead.
        assertNull(open(c, 2));
        assertEquals("لطفا ابتدا در آزمون تعیین سطح شرکت کنید", ShadowToast.getTextOfLatestToast());
        assertNull(open(c, 3));
        assertTrue(dialog().contains(SUBSCRIBE));
        // seeded user with a placement score, past the one-day trial
        c = lessons(signIn("09120000001", PASSWORD));
        // The seeded user's placement score lets row 2 open lesson id 3, while row 3 stays paid.
        assertEquals("72", text(c, R.id.txt_point_sath));
        assertEquals("3", open(c, 2).getStringExtra("id"));
        assertNull(open(c, 3));
        assertTrue(dialog().contains(SUBSCRIBE));
        // After ApiServer records a purchase, a fresh lessons screen shows row 3 unlocked.
        ApiServer.purchase("1", "1");
        assertFalse(locked(lessons(home()), 3));
    }

    @Test
    public void newUserTrialAsWritten() {
        // The default zone is saved and restored in finally, because the trial check depends on
        // local time and other tests must not see the change.
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran")); // the server's zone
            MainActivity home = signUp("09121112233");
            ActivityConversation c = lessons(home);
            // as written, paid lessons open while date_of_login + 1 day is 0 to 12 hours away
            assertTrue(locked(c, 3));
            c.findViewById(R.id.card_sath_exam).performClick();
            // With no placement score, the exam card starts the exam with the type extra "first".
            assertEquals("first", shadowOf(c).getNextStartedActivity().getStringExtra("type"));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
            String start = prefs.getString("date_of_login", "");
            // Moving the trial start 13 hours back leaves 24 - 13 = 11 hours, which is inside the
            // 0 to 12 hour window.
            ApiServer.started(prefs.getString("id", ""), 13); // 11 h of the trial left
            home.findViewById(R.id.card_profile).performClick(); // the profile stores the new start
            AppHost.next(home);
            // The profile fetch rewrites date_of_login, so the test waits until the stored value
            // differs from the one read earlier.
            assertTrue(AppHost.waitFor(() -> !start.equals(prefs.getString("date_of_login", ""))));
            c = lessons(home());
            assertFalse(locked(c, 3));
            // Row 3 opens inside the trial window, while row 2 still waits for the placement test.
            assertTrue(locked(c, 2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void playerPlaysSeeksLikesSwitchesFinishesAndRecordsTime() {
        ActivityConversation c = lessons(signIn("09120000001", PASSWORD));
        assertFalse(finished(c, 2));
        row(c, 2).performClick();
        ActivityController<ActivityPlayer> pc = Robolectric.buildActivity(ActivityPlayer.class,
                shadowOf(c.getApplication()).getNextStartedActivity()).setup(); // kept, to leave it later
        ActivityPlayer p = pc.get();
        RecyclerView lines = p.findViewById(R.id.recycler_view1);
        // The player is ready once three subtitle lines are laid out and the sound reports 20
        // seconds.
        assertTrue(AppHost.waitFor(() -> lines.getChildCount() == 3 && text(p, R.id.duration).equals("00:20")));
        assertEquals("در رستوران At the Restaurant", text(p, R.id.txt_lesson));
        assertEquals(List.of("Can I see the menu, please?", "I'd like a pizza.", "Could we have the bill?"), texts(lines));
        // Four notes cover the player on first run, and each tap removes one.
        for (int i = 0; i < 4; i++) overlay(p).performClick();
        assertNull(overlay(p));
        // play 4.5 s, pause: the line of second 4
        p.findViewById(R.id.img_play).performClick();
        AppHost.idle(4500);
        p.findViewById(R.id.img_play).performClick();
        // The extra 3000 ms while paused shows the position stays put.
        AppHost.idle(3000);
        // 4.5 s shows as 00:04, so the position is truncated to whole seconds.
        assertEquals("00:04", text(p, R.id.position));
        assertEquals(1, selectedLine(lines));
        // seek to 7.5 s: the line of second 7
        SeekBar bar = p.findViewById(R.id.progress);
        // x lies 37.5% along the bar's track from the left padding: 0.375 × 20 s = 7.5 s, and
        // progress / 1000 gives 7.
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.375f, 1);
        assertEquals(7, bar.getProgress() / 1000);
        assertEquals(2, selectedLine(lines));
        p.findViewById(R.id.img_like).performClick();
        // Likes are kept as a JSON array under the Like preference; unliking the only liked lesson
        // leaves an empty array.
        assertTrue(prefs(p).contains("\"id\":\"3\""));
        p.findViewById(R.id.img_like).performClick();
        assertEquals("[]", prefs(p));
        p.findViewById(R.id.img_like).performClick(); // liked again, for the lesson before
        // detail menu: grammar, self-test, conversation hide the text; lesson shows it and plays again
        String[] names = {"گرامر", "خودآزمایی", "مکالمه", "درس"};
        for (int i = 0; i < 4; i++) {
            p.findViewById(R.id.card_detail).performClick();
            ListView menu = (ListView) shadowOf(p.getApplication()).getLatestPopupWindow().getContentView();
            // (i + 1) % 4 taps items 1, 2, 3 and then 0, so the loop ends on the lesson item,
            // which shows the lines again.
            menu.performItemClick(null, (i + 1) % 4, 0);
            // The wait dialog shown while a sound loads must close before the detail text is
            // checked.
            assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing())); // sound ready
            assertEquals(names[i], text(p, R.id.txt_more));
            assertEquals(i == 3, lines.getVisibility() == View.VISIBLE);
        }
        // An hour of idle time plays the 20 s lesson to its end and adds an hour to the recorded
        // screen time.
        AppHost.idle(3600000); // to the end of the lesson, and an hour on the screen
        p.findViewById(R.id.img_next).performClick();
        // Next is refused with a toast because the following lesson is locked for this user.
        assertEquals("شما اجازه دسترسی به درس بعدی را ندارید", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.img_before).performClick();
        // Previous loads lesson 2 from the start, at position 00:00, with its own lines.
        assertTrue(AppHost.waitFor(() -> text(p, R.id.txt_lesson).equals("معرفی خود Introducing Yourself")
                && text(p, R.id.position).equals("00:00")));
        assertEquals("My name is Ali.", texts(lines).get(0));
        // the lesson before is not liked: its heart is off, and one tap likes it
        ImageView like = p.findViewById(R.id.img_like);
        // The heart is checked by the resource its drawable was created from, here the not-liked
        // icon.
        assertEquals(R.drawable.icons_like_day, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertTrue(prefs(p).contains("\"id\":\"2\"") && prefs(p).contains("\"id\":\"3\""));
        p.findViewById(R.id.img_back).performClick();
        pc.pause().stop().destroy();
        c = lessons(home());
        // Back on the lessons screen, only the played lesson in row 2 shows its again control.
        assertTrue(finished(c, 2));
        assertFalse(finished(c, 1));
        // the hour reached the server: 1500 minutes -> 26 h on the profile
        MainActivity home = home();
        home.findViewById(R.id.card_profile).performClick();
        ActivityProfile profile = (ActivityProfile) AppHost.next(home);
        // The profile reloads the total from the server, so the check polls until the hours show.
        assertTrue(AppHost.waitFor(() -> text(profile, R.id.txt_hour).equals("26")));
    }

    @Test
    public void subscriptionsListSeasonsWithPriceOrOwned() {
        MainActivity home = signIn("09120000001", PASSWORD);
        // The recorded purchase makes the second plan row show as owned, while rows 0 and 2 keep
        // their prices.
        ApiServer.purchase("1", "2");
        ActivityConversation c = lessons(home);
        open(c, 3);
        // Row 3 is paid, so open shows the subscription dialog, whose bt_retry button leads to
        // ActivityPay.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        ActivityPay pay = (ActivityPay) AppHost.next(c);
        RecyclerView plans = pay.findViewById(R.id.recycler_view1);
        assertEquals(List.of("فصل اول: شروع", "29000 تومان", "دسترسی به همه درس های این فصل"), texts(plans.getChildAt(0)));
        assertEquals("اشتراک دارید", text(plans.getChildAt(1), R.id.txt_price));
        assertEquals("59000 تومان", text(plans.getChildAt(2), R.id.txt_price));
    }

    private ActivityConversation lessons(MainActivity home) {
        home.findViewById(R.id.card_conversation).performClick();
        ActivityConversation c = (ActivityConversation) AppHost.next(home);
        // Four children means season 1's lessons are loaded and laid out.
        assertTrue(AppHost.waitFor(() -> ((RecyclerView) c.findViewById(R.id.recycler_view1)).getChildCount() == 4));
        return c;
    }

    /** Taps a lesson row; the player it opens, or null. */
    private static Intent open(ActivityConversation c, int row) {
        ShadowToast.reset();
        row(c, row).performClick();
        // 100 ms lets the click's toast or start request be posted before the shadow is read.
        AppHost.idle(100);
        // getNextStartedActivity consumes the intent it returns, so each call sees only the starts
        // made since the last call.
        return shadowOf(c.getApplication()).getNextStartedActivity();
    }

    private static View row(ActivityConversation c, int i) {
        return ((RecyclerView) c.findViewById(R.id.recycler_view1)).getChildAt(i);
    }

    private static boolean locked(ActivityConversation c, int i) {
        ImageView icon = row(c, i).findViewById(R.id.img_play);
        // Robolectric records the resource a drawable was loaded from, which tells the lock icon
        // apart from the play icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icons8_lock;
    }

    private static boolean finished(ActivityConversation c, int i) {
        return row(c, i).findViewById(R.id.cs_again).getVisibility() == View.VISIBLE;
    }

    private static int selectedLine(RecyclerView lines) {
        int selected = -1;
        for (int i = 0; i < lines.getChildCount(); i++) {
            // The current line is the one drawn in colorOnBackgroundMain. With several matches the
            // last one wins, and -1 means none matched.
            if (((TextView) lines.getChildAt(i).findViewById(R.id.name_english)).getCurrentTextColor()
                    == lines.getContext().getColor(R.color.colorOnBackgroundMain)) selected = i;
        }
        return selected;
    }

    /** The first-run note on show, or null. */
    private static View overlay(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // A note is looked for only as the last child of the content view, on top of the screen.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof GuideView ? last : null;
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string when no dialog is showing lets callers use contains without a null
        // check, and lets a test assert that no dialog is up.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()).toString() : "";
    }

    private static String prefs(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString("Like", null);
    }

    private static void tap(RecyclerView list, int i) {
        View child = list.getChildAt(i);
        // Touch coordinates are in the list's own space, so the child's left and top give its
        // centre.
        touch(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 100 ms of idle time lets click handlers and their toasts run.
        AppHost.idle(100);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // The texts come in the order AppHost.texts visits the views, and the list assertions
        // depend on that order.
        AppHost.texts(v, out);
        return out;
    }
}
