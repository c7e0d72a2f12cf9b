/*
 * Drives the profile area of the app through its screens in Robolectric: the two quizzes and their
 * result screen, the profile card, the trial countdown, profile editing, the ranking list with its
 * report sheet, and another user's profile. Each test signs a user in or up against the stub
 * server, clicks through real activities, and uses the AppHost helpers to move between screens and
 * run the looper until a condition holds. ApiServer routes are broken, or their trial start moved,
 * to reach the error and timing paths. The private helpers at the end are shared steps that each
 * wait for their screen to load before returning.
 */
package ir.ralvilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityQuestion;
import ir.ralvilia.Activity.ActivitySettings;
import ir.ralvilia.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import stubserver.ApiServer;
import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz, result, profile, edit profile, ranking and report, another's profile. */
public class ProfileJobsTest extends AppTest {

    // Frames wait for the clock, as on a phone; unpaused, each frame pushes the clock on by itself,
    // so one idle call runs a running animation (the quiz's countdown Lottie) to its end.
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resumeFrames() {
        // Choreographer pausing is static state, so it is restored after each test to leave frames
        // unpaused for tests that run next.
        ShadowChoreographer.setPaused(false);
    }

    private static final String ALI = "09120000002"; // user 2: email, placement 55, no final yet
    /**
     * Index 0 is padding, so an option's number from 1 to 4 picks its card directly.
     */
    private static final int[] OPTION = {0, R.id.card_option1, R.id.card_option2, R.id.card_option3, R.id.card_option4};
    /**
     * FIRST holds the right option of each question in the quiz behind card_sath, and FINAL holds
     * those of the quiz behind card_final. Both are taken from the server's seed.
     */
    private static final int[] FIRST = {1, 2, 3, 2, 2, 2}, FINAL = {3, 1, 1, 1, 4, 2}; // seed answers

    @Test
    public void quizTapsMarkAnswersTimeoutMovesOnAndScoreOpensResult() {
        // Signs in the user who has an email, so the final quiz card opens instead of asking to
        // complete the profile.
        ActivityQuestion quiz = quiz(profile(signIn(ALI, PASSWORD)), R.id.card_final);
        assertEquals("1/6", text(quiz, R.id.txt_number));
        row(quiz, 0).findViewById(R.id.card_option1).performClick(); // wrong: 3 is right
        // A short idle lets the tap's marking be drawn before the second tap.
        AppHost.idle(100);
        row(quiz, 0).findViewById(R.id.card_option3).performClick(); // a second tap is ignored
        AppHost.idle(100);
        assertEquals(View.VISIBLE, row(quiz, 0).findViewById(R.id.img_ok1).getVisibility()); // marked wrong
        assertEquals(View.VISIBLE, row(quiz, 0).findViewById(R.id.img_ok3).getVisibility()); // the right one
        // With the two 100 ms idles this makes the 5 s feedback time, after which question 2 is
        // shown.
        AppHost.idle(4800);
        assertEquals("2/6", text(quiz, R.id.txt_number));
        // Question 2 must load its sound and start its countdown before its 25 s are counted.
        assertTrue(AppHost.waitFor(() -> playing(quiz)));
        AppHost.idle(26000); // question 2 left unanswered: its 25 s run out
        assertEquals("3/6", text(quiz, R.id.txt_number));
        for (int i = 2; i < 6; i++) answer(quiz, i, 1); // right, right, wrong, wrong
        // A right answer counts 3 and a wrong one -1 out of 18, and the percentage is cut, not
        // rounded: 2 right and 3 wrong give 6 - 3 = 3, 3 / 18 = 16.7, shown as 16.
        assertEquals("16 / 100", text(result(quiz), R.id.txt_point)); // (2 * 3 - 3) / 18
    }

    @Test
    public void scoreRuleAndASecondQuizStartsAtItsFirstQuestion() {
        MainActivity home = signUp("09121111111");
        Activity profile = profile(home);
        ActivityQuestion quiz = quiz(profile, R.id.card_sath);
        // FIRST[i] % 4 + 1 always picks another option than the seed answer: 1 gives 2, 2 gives 3,
        // 3 gives 4 and 4 gives 1.
        for (int i = 0; i < 6; i++) answer(quiz, i, FIRST[i] % 4 + 1);
        Activity result = result(quiz);
        // Six wrong answers give -6 / 18 = -33.3, cut toward zero to -33.
        assertEquals("-33 / 100", text(result, R.id.txt_point)); // all wrong: -6 / 18
        // The suggested lesson's name must arrive before cancel, or the result screen would still
        // be loading.
        AppHost.waitFor(() -> text(result, R.id.name_english).length() > 0);
        result.findViewById(R.id.txt_cancel).performClick();
        AppHost.back(result, profile);
        // The profile writes the stored score with no space before the slash, unlike the result
        // screen.
        assertTrue(AppHost.waitFor(() -> text(profile, R.id.txt_sath).equals("-33/ 100")));
        ActivityQuestion second = quiz(profile, R.id.card_final); // the second quiz of this run
        AppHost.idle(26000); // its first question left unanswered
        assertEquals("2/6", text(second, R.id.txt_number));
        for (int i = 1; i < 6; i++) answer(second, i, FINAL[i]);
        assertEquals("83 / 100", text(result(second), R.id.txt_point)); // 5 right, 1 unanswered: 15 / 18
    }

    @Test
    public void resultStoresScoreAndStartsSuggestedLesson() {
        MainActivity home = signIn(ALI, PASSWORD);
        Activity profile = profile(home);
        ActivityQuestion quiz = quiz(profile, R.id.card_final);
        for (int i = 0; i < 6; i++) answer(quiz, i, 1);
        Activity result = result(quiz);
        // Option 1 is right only for questions 2, 3 and 4 of FINAL: 9 - 3 = 6, 6 / 18 = 33.3,
        // shown as 33.
        assertEquals("33 / 100", text(result, R.id.txt_point));
        assertTrue(AppHost.waitFor(() -> text(result, R.id.name_english).equals("معرفی خود")));
        result.findViewById(R.id.card_start).performClick();
        Activity player = AppHost.next(result);
        AppHost.back(result, null);
        assertEquals("2", player.getIntent().getStringExtra("id")); // the suggested lesson
        // The player has loaded the lesson's media once its duration shows.
        assertTrue(AppHost.waitFor(() -> text(player, R.id.duration).equals("00:20")));
        assertTrue(text(player, R.id.txt_lesson).startsWith("معرفی خود"));
        AppHost.back(player, profile);
        assertTrue(AppHost.waitFor(() -> text(profile, R.id.txt_final).equals("33/ 100")));
        // After a final score is stored, the card that starts the final quiz is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.card_final).getVisibility());
        AppHost.back(profile, home);
        home.findViewById(R.id.card_conversation).performClick();
        Activity seasons = AppHost.next(home);
        // The seasons screen shows the same stored final score as a bare number.
        assertTrue(AppHost.waitFor(() -> text(seasons, R.id.txt_point_final).equals("33")));
    }

    @Test
    public void quizGoesOnAfterLeavingTheAppAndPastASoundThatFails() {
        Activity profile = profile(signIn(ALI, PASSWORD));
        // Any media player given this URI fails with the IOException, so one question of the final
        // quiz has no sound.
        ShadowMediaPlayer.addException(DataSource.toDataSource(profile, Uri.parse(
                "https://media.learnhub.example/storage/questions/final-8.mp3")), new IOException("unreachable"));
        ActivityQuestion quiz = quiz(profile, R.id.card_final);
        // Opening settings over the quiz and coming back pauses and resumes it before its first
        // question is answered.
        AppHost.back(AppHost.start(new Intent(quiz, ActivitySettings.class)), quiz); // away from the quiz and back
        assertTrue(AppHost.waitFor(() -> playing(quiz)));
        quiz.findViewById(R.id.img_play).performClick(); // pause, then play
        quiz.findViewById(R.id.img_play).performClick();
        // Option 3 is FINAL's right answer to question 1.
        answer(quiz, 0, 3);
        assertEquals("2/6", text(quiz, R.id.txt_number));
        assertTrue(AppHost.waitFor(() -> playing(quiz))); // no sound, yet its countdown runs
        // Even with no sound, the question times out after its 25 s like any other.
        AppHost.idle(26000);
        assertEquals("3/6", text(quiz, R.id.txt_number));
    }

    @Test
    public void quizAndResultOfferRetryWhenTheServerFails() {
        Activity profile = profile(signUp("09121111111"));
        // The question route answers with a server error, so the quiz shows its retry dialog.
        ApiServer.breakRoute("GET api/v1/questions/final", 500, "{\"status\":\"error\",\"message\":\"خطا\"}");
        profile.findViewById(R.id.card_final).performClick();
        Activity quiz = AppHost.next(profile);
        assertTrue(AppHost.waitFor(() -> retry() != null)); // server error
        // A success status with an empty data list is also met with the retry dialog, since there
        // is no question to show.
        ApiServer.breakRoute("GET api/v1/questions/final", 200, "{\"status\":\"succsess\",\"data\":[]}");
        retry().findViewById(R.id.bt_retry).performClick();
        assertTrue(AppHost.waitFor(() -> retry() != null)); // no questions
        retry().findViewById(R.id.bt_close).performClick();
        // Closing the retry dialog finishes the quiz screen.
        assertTrue(quiz.isFinishing());
        AppHost.back(quiz, profile);
        // Storing the score is broken before the quiz starts, so the quiz itself still loads and
        // only the result screen fails.
        ApiServer.breakRoute("GET api/v1/questions/answer", 500, "{\"status\":\"error\",\"message\":\"خطا\"}");
        ActivityQuestion first = quiz(profile, R.id.card_sath);
        for (int i = 0; i < 6; i++) answer(first, i, 1);
        Activity result = result(first);
        assertTrue(AppHost.waitFor(() -> retry() != null)); // the score was not stored
        retry().findViewById(R.id.bt_close).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void profileShowsAccountAndQuizCardsAskForEmail() {
        Activity profile = profile(signIn(TEL, PASSWORD)); // user 3: no email, no scores
        assertEquals("3", text(profile, R.id.txt_number));
        // 1260 minutes of study shown as 21 hours.
        assertEquals("21", text(profile, R.id.txt_hour)); // 1260 minutes
        assertEquals("بدون نمره", text(profile, R.id.txt_sath));
        assertEquals("بدون نمره", text(profile, R.id.txt_final));
        ImageView avatar = profile.findViewById(R.id.img_avatar);
        // The avatar counts as loaded once its drawable is a bitmap 96 pixels wide, the width of
        // the picture the stub server sends.
        assertTrue(AppHost.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96)); // the server's picture
        for (int card : new int[]{R.id.card_sath, R.id.card_final}) {
            // Resetting first makes the check read the toast of this card's click and not one left
            // from earlier.
            ShadowToast.reset();
            profile.findViewById(card).performClick();
            assertEquals("برای استفاده از این بخش ابتدا پروفایل خود را کامل نمایید", ShadowToast.getTextOfLatestToast());
            // Without an email, neither card starts another screen.
            assertNull(shadowOf(profile).getNextStartedActivity());
        }
    }

    @Test
    public void trialCountdownShowsInTheTrialsLastTwelveHoursOnTehranTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran")); // phone and server in one zone
        try {
            MainActivity home = signUp("09121111111"); // a new user: the one-day trial starts now
            // The new user's id, kept in default preferences under "id", is needed to move that
            // user's trial start on the stub server.
            String id = PreferenceManager.getDefaultSharedPreferences(home).getString("id", "");
            Activity profile = profile(home);
            assertEquals(View.GONE, profile.findViewById(R.id.txt_timer).getVisibility()); // 24 h left
            // With the start 13 hours back, 11 hours of the one-day trial are left, which falls in
            // the last twelve.
            ApiServer.started(id, 13);
            AppHost.back(profile, home);
            // The profile is reopened so it fetches the moved start.
            Activity late = profile(home);
            assertEquals(View.VISIBLE, late.findViewById(R.id.txt_timer).getVisibility());
            assertEquals("اشتراک رایگان 12 ساعته", text(late, R.id.txt_free));
            // 11 hours left reads 10 : 59 and some seconds once the first second has passed.
            assertTrue(AppHost.waitFor(() -> text(late, R.id.txt_timer).startsWith("10 : 59 : ")));
            String left = text(late, R.id.txt_timer);
            // Two seconds later the text must differ, showing the countdown ticks.
            AppHost.idle(2000);
            assertFalse(left.equals(text(late, R.id.txt_timer)));
            // a phone on another zone: the Tehran start is converted to its clock. The screen
            // converts the time of day alone, so the start is kept off Tehran's 00:00-03:59, whose
            // UTC time falls on the day before.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            int ago = 14;
            while (LocalDateTime.now(ZoneId.of("Asia/Tehran")).minusHours(ago).getHour() < 4) ago++;
            ApiServer.started(id, ago);
            AppHost.back(late, home);
            Activity utc = profile(home);
            // With ago at 14, 10 hours are left and the timer reads 09 : 59 : and seconds.
            String expected = String.format("%02d : 59 : ", 23 - ago);
            assertTrue(AppHost.waitFor(() -> text(utc, R.id.txt_timer).startsWith(expected)));
            // A start 25 hours back ends the one-day trial, so the timer is hidden.
            ApiServer.started(id, 25); // over, as for the seeded users
            AppHost.back(utc, home);
            assertEquals(View.GONE, profile(home).findViewById(R.id.txt_timer).getVisibility());
        } finally {
            // The default zone is global to the JVM, so it is put back even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editProfileReachesServerAndShowsOnResume() {
        MainActivity home = signIn(TEL, PASSWORD);
        Activity profile = profile(home);
        Activity edit = edit(profile);
        assertEquals("مریم", text(edit, R.id.edt_name));
        assertEquals("کریمی", text(edit, R.id.edt_family));
        type(edit, R.id.edt_name, "امیر علی");
        type(edit, R.id.edt_family, "صادقی");
        edit.findViewById(R.id.card_ok).performClick(); // email still empty
        // Saving with an empty email is refused with a toast and the screen stays open.
        assertEquals("لطفا همه فیلدها را پر کنید", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edt_email, "amir@mail.example");
        save(edit, profile);
        assertTrue(AppHost.waitFor(() -> text(profile, R.id.txt_name).equals("امیر علی صادقی")));
        profile.findViewById(R.id.card_sath).performClick(); // the email now opens the quiz
        // Once an email is saved, the quiz card starts the question screen instead of showing a
        // toast.
        assertEquals(ActivityQuestion.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // the two-word name comes back whole, and a second save (a new email only) keeps it
        Activity again = edit(profile);
        // A first name of two words is split from the family name correctly when the edit screen
        // is filled again.
        assertEquals("امیر علی", text(again, R.id.edt_name));
        assertEquals("صادقی", text(again, R.id.edt_family));
        type(again, R.id.edt_email, "amir.s@mail.example");
        save(again, profile);
        AppHost.back(profile, home);
        // A profile opened anew, not only the resumed one, shows the name kept after the second
        // save.
        assertEquals("امیر علی صادقی", text(profile(home), R.id.txt_name));
    }

    @Test
    public void rankingPagesByStudyTimeAndReportIsSent() {
        Activity ranking = ranking();
        View me = ranking.findViewById(R.id.bottom_sheet);
        // The bottom sheet holds the signed-in user's own rank and hours.
        assertEquals("3", text(me, R.id.txt_number));
        assertEquals("21", text(me, R.id.txt_hour));
        RecyclerView list = ranking.findViewById(R.id.recycler_view1);
        // The first row's name ends with a space as the list sets it.
        assertEquals("سارا احمدی ", text(holder(list, 0), R.id.txt_name));
        list.scrollBy(0, 5000);
        // Scrolling to the end loads a second page, taking the list from 10 rows to 12.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 12));
        // Row 1 is scrolled back into view so its holder is laid out again before it is tapped.
        list.scrollToPosition(1);
        holder(list, 1).findViewById(R.id.card_report).performClick();
        // The report sheet is the latest dialog, so its views are read from its window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("علی رضایی", text(sheet, R.id.txt_name));
        sheet.findViewById(R.id.card_ok).performClick();
        // Sending with no description is refused with a toast.
        assertEquals("لطفا توضیحات تخلف را وارد کنید", ShadowToast.getTextOfLatestToast());
        ((TextView) sheet.findViewById(R.id.edt_desc)).setText("spam"); // the reason typed
        sheet.findViewById(R.id.card_ok).performClick();
        assertTrue(AppHost.waitFor(() -> "با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast())));
        // The stub server records one report: user 2 reported by user 3 with the typed reason.
        assertEquals("[{user_id=2, desc=spam, sender_id=3}]", ApiServer.reports().toString());
    }

    @Test
    public void rankingOpensBeforeTheProfileArrivesAndAfterItFailed() {
        MainActivity home = signIn(TEL, PASSWORD);
        home.findViewById(R.id.card_profile).performClick();
        Activity early = AppHost.next(home);
        // Tapped before the profile request has answered, the ranking still opens.
        early.findViewById(R.id.cs_more).performClick(); // profile/me not answered yet
        Activity ranking = AppHost.next(early);
        // With no profile loaded yet, the hours passed on to the ranking are 0.
        assertEquals(0, ranking.getIntent().getIntExtra("hours", -1));
        AppHost.back(ranking, early);
        AppHost.back(early, home);
        ApiServer.breakRoute("GET api/v1/profile/me", 500, "{}");
        home.findViewById(R.id.card_profile).performClick();
        Activity failed = AppHost.next(home);
        // The wait dialog is dismissed after the failed profile request, so the screen can be
        // used.
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing())); // the wait dialog, gone
        failed.findViewById(R.id.cs_more).performClick();
        RecyclerView list = AppHost.next(failed).findViewById(R.id.recycler_view1);
        // The ranking loads its first page of 10 even after the profile failed.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10));
    }

    @Test
    public void rankingRowOpensAnotherUsersProfile() {
        Activity ranking = ranking();
        holder(ranking.findViewById(R.id.recycler_view1), 0).findViewById(R.id.card).performClick();
        Activity other = AppHost.next(ranking);
        assertTrue(AppHost.waitFor(() -> text(other, R.id.txt_name).equals("سارا احمدی")));
        assertEquals("1", text(other, R.id.txt_number));
        assertEquals("25", text(other, R.id.txt_hour));
        // Another user's scores use the same format as the own profile's.
        assertEquals("72/ 100", text(other, R.id.txt_sath));
        assertEquals("80/ 100", text(other, R.id.txt_final));
    }

    // ---- a user's steps ----

    private static Activity profile(MainActivity home) {
        // Clicks the profile card and returns the profile screen once the user's name is shown,
        // the sign that the profile request has been answered.
        home.findViewById(R.id.card_profile).performClick();
        Activity profile = AppHost.next(home);
        assertTrue(AppHost.waitFor(() -> text(profile, R.id.txt_name).length() > 0));
        return profile;
    }

    private static Activity edit(Activity profile) {
        profile.findViewById(R.id.card_edit).performClick();
        // Returns the edit screen that the edit card started.
        return AppHost.next(profile);
    }

    private static void save(Activity edit, Activity profile) {
        edit.findViewById(R.id.card_ok).performClick();
        // The edit screen finishes only after the server has taken the save, so the wait covers
        // the request.
        assertTrue(AppHost.waitFor(edit::isFinishing));
        AppHost.back(edit, profile);
    }

    private Activity ranking() {
        // The ranking is always opened as user 3, whose rank and hours the tests check.
        Activity profile = profile(signIn(TEL, PASSWORD));
        profile.findViewById(R.id.cs_more).performClick();
        Activity ranking = AppHost.next(profile);
        RecyclerView list = ranking.findViewById(R.id.recycler_view1);
        // The first page of the ranking holds 10 rows.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10));
        return ranking;
    }

    private static ActivityQuestion quiz(Activity profile, int card) {
        profile.findViewById(card).performClick();
        // The cast holds because the quiz cards start ActivityQuestion.
        ActivityQuestion quiz = (ActivityQuestion) AppHost.next(profile);
        assertTrue(AppHost.waitFor(() -> playing(quiz)));
        return quiz;
    }

    /** The question's sound has loaded and its countdown runs. */
    private static boolean playing(ActivityQuestion quiz) {
        TextView timer = quiz.findViewById(R.id.txt_timer);
        // The countdown counts as running when it shows 2 through 9 or any number of two or more
        // digits: "25" and "2" match, while "1", "0" and empty text do not.
        return timer.getVisibility() == View.VISIBLE && timer.getText().toString().matches("[2-9]|[1-9]\\d+");
    }

    /** Taps an option of question i once it plays, and waits out the 5 s feedback. */
    private static void answer(ActivityQuestion quiz, int i, int option) {
        assertTrue(AppHost.waitFor(() -> playing(quiz)));
        row(quiz, i).findViewById(OPTION[option]).performClick();
        // Five seconds of idle run out the feedback, so the next question is on screen when this
        // returns.
        AppHost.idle(5000);
    }

    private static String text(View view, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(ActivityQuestion quiz, int i) {
        return holder(quiz.findViewById(R.id.recycler_view1), i);
    }

    private static View holder(RecyclerView list, int i) {
        // A holder exists only once its row is laid out, which can take some looper runs after a
        // scroll or load.
        assertTrue(AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null)); // laid out
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The retry dialog on screen, or null. */
    private static Dialog retry() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds a bt_retry view counts, so the wait dialog or a report
        // sheet gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.bt_retry) != null ? dialog : null;
    }

    /** The result screen that the finished quiz opened. */
    private static Activity result(ActivityQuestion quiz) {
        Activity result = AppHost.next(quiz);
        // The quiz screen is left after the result opens, with no screen named to return to.
        AppHost.back(quiz, null);
        return result;
    }
}
