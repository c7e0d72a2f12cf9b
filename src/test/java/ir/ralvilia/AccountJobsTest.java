/*
 * Drives the sign-up, log-in and password-recovery flows through the real screens against
 * ApiServer. The flows start either from the home screen's profile card or from the guest dialog
 * on the lessons screen. Helpers tap views and let animations run, read the SMS text ApiServer
 * recorded, and wait for toasts or started activities. assertSignedIn then checks the saved
 * session and that the profile card now leads to the profile. The offline and malformed-reply
 * tests change the network shadow or break a server route to exercise the recovery paths.
 */
package ir.ralvilia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityConversation;
import ir.ralvilia.Activity.ActivityProfile;
import ir.ralvilia.Activity.ActivitySendCode;
import ir.ralvilia.Activity.ActivitySplash;
import ir.ralvilia.Activity.ActivityStart;
import ir.ralvilia.Activity.ActivityStart2;
import ir.ralvilia.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;
import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, log in, forgot password, resend code (ActivityStart); ActivityStart2 and ActivitySendCode. */
public class AccountJobsTest extends AppTest {

    /**
     * A number the sign-up tests register successfully. TEL from AppTest is already taken and
     * triggers the duplicate-number toast.
     */
    private static final String NEW_TEL = "09351234567";

    /**
     * A guest's profile card opens ActivityStart; AppHost.next returns the screen the home screen
     * started.
     */
    private ActivityStart startScreen() {
        MainActivity home = home();
        home.findViewById(R.id.card_profile).performClick();
        return (ActivityStart) AppHost.next(home);
    }

    /** Taps a view and lets its animations run. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Asserting the view is shown first catches a step that taps a field still hidden by the
        // previous animation.
        assertTrue(view.isShown());
        view.performClick();
        // 700 ms lets the screen's transitions finish before the next step looks up views.
        AppHost.idle(700);
    }

    /** Waits for the screen that the activity opens. */
    private static Activity opened(Activity from) {
        // The start comes only after the server answers, so the helper polls instead of checking
        // once.
        assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppHost.next(from);
    }

    private static boolean toast(String text) {
        // Polls because server toasts appear only after the reply; a single check right after the
        // tap would see the previous toast.
        return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SharedPreferences session() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The splash the account screens end on leads home, where the profile card now opens the profile. */
    private static void assertSignedIn(Activity splash, String tel, String fname) {
        assertTrue(splash instanceof ActivitySplash);
        // The session lives in the default shared preferences. The empty-string defaults make a
        // missing key fail these equality checks.
        assertEquals(tel, session().getString("username", ""));
        assertEquals(fname, session().getString("fname", ""));
        assertFalse(session().getString("token", "").isEmpty());
        // pay defaults to true here, so this passes only if the key was written as false, not
        // merely left absent.
        assertFalse(session().getBoolean("pay", true));
        // 3000 ms of idle time lets the splash move on to MainActivity, as in AppTest.home.
        AppHost.idle(3000);
        MainActivity home = (MainActivity) AppHost.next(splash);
        home.findViewById(R.id.card_profile).performClick();
        assertTrue(AppHost.next(home) instanceof ActivityProfile);
    }

    private static void fillSignUp(ActivityStart start, String tel) {
        type(start, R.id.edt_signup_name, "Sara");
        type(start, R.id.edt_signup_family, "Rahimi");
        type(start, R.id.edt_signup_tel, tel);
        type(start, R.id.edt_signup_email, "sara@mail.example");
        type(start, R.id.edt_signup_pass, "secret1");
    }

    /** Signs up on ActivityStart up to the code field. */
    private ActivityStart registered() {
        ActivityStart start = startScreen();
        tap(start, R.id.txt_signup);
        fillSignUp(start, NEW_TEL);
        tap(start, R.id.checkbox);
        tap(start, R.id.txt_signup_signup);
        // The code field appears only once the register request is answered, hence the wait rather
        // than a fixed idle. The extra 700 ms lets its entry animation finish.
        assertTrue(AppHost.waitFor(() -> start.findViewById(R.id.edt_code_code2).isShown()));
        AppHost.idle(700);
        return start;
    }

    @Test
    public void signUpWithSmsCodeSavesSession() {
        ActivityStart start = registered();
        // lastSms returns the code ApiServer sent to this number, so the test types the real code
        // rather than a fixed one.
        type(start, R.id.edt_code_code2, ApiServer.lastSms(NEW_TEL));
        tap(start, R.id.txt_code_ok2);
        assertSignedIn(opened(start), NEW_TEL, "Sara Rahimi");
        assertEquals("sara@mail.example", session().getString("email", ""));
    }

    @Test
    public void signUpCodeOfflineThenRetry() {
        ActivityStart start = registered();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored. Setting it to null makes the app see
        // no connection when the code is sent.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(start, R.id.edt_code_code2, ApiServer.lastSms(NEW_TEL));
        tap(start, R.id.txt_code_ok2);
        // The network returns before Retry is pressed, so the second attempt reaches the server
        // and completes the sign-up.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        assertSignedIn(opened(start), NEW_TEL, "Sara Rahimi");
    }

    @Test
    public void signUpChecks() {
        ActivityStart start = startScreen();
        tap(start, R.id.txt_signup);
        // The checks fire in a fixed order: the rules checkbox first, then empty fields, then the
        // phone number, and only then the server's duplicate-number check.
        tap(start, R.id.txt_signup_signup);
        // The local checks are read once, because tap has already idled; the duplicate-number
        // toast comes from the server and is polled with toast().
        assertEquals("لطفا قوانین و مقررات را مطالعه کنید", ShadowToast.getTextOfLatestToast());
        tap(start, R.id.checkbox);
        tap(start, R.id.txt_signup_signup);
        assertEquals("لطفا فیلدهای خالی را پر کنید", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is rejected by the phone-number check.
        fillSignUp(start, "0912345");
        tap(start, R.id.txt_signup_signup);
        assertEquals("لطفا شماره تلفن را صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        fillSignUp(start, TEL);
        tap(start, R.id.txt_signup_signup);
        assertTrue(toast("این شماره تلفن قبلا ثبت شده است"));
        fillSignUp(start, NEW_TEL);
        tap(start, R.id.txt_signup_signup);
        assertTrue(AppHost.waitFor(() -> start.findViewById(R.id.edt_code_code2).isShown()));
        AppHost.idle(700);
        // A wrong code keeps the user on ActivityStart, and no activity is started.
        type(start, R.id.edt_code_code2, "00000");
        tap(start, R.id.txt_code_ok2);
        assertEquals("کد تایید صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).peekNextStartedActivity());
    }

    @Test
    public void logInAndWrongPassword() {
        ActivityStart start = startScreen();
        tap(start, R.id.txt_login);
        type(start, R.id.edt_login_tel, TEL);
        // A wrong password comes first, then PASSWORD on the same form, so one test covers both
        // the error toast and the retry.
        type(start, R.id.edt_login_pass, "654321");
        tap(start, R.id.txt_login_login);
        assertTrue(toast("رمز عبور اشتباه است"));
        type(start, R.id.edt_login_pass, PASSWORD);
        tap(start, R.id.txt_login_login);
        assertSignedIn(opened(start), TEL, "مریم کریمی");
    }

    @Test
    public void forgotPasswordLogsInWithSmsPassword() {
        ActivityStart start = startScreen();
        tap(start, R.id.txt_login);
        // txt_remember switches the log-in form to the phone field; the password the server then
        // texts is typed into the code field.
        tap(start, R.id.txt_remember);
        type(start, R.id.edt_code_code, TEL);
        tap(start, R.id.txt_code_ok);
        assertTrue(AppHost.waitFor(() -> start.findViewById(R.id.edt_code_code2).isShown()));
        AppHost.idle(700);
        // A wrong value first, then the text ApiServer sent.
        type(start, R.id.edt_code_code2, "1");
        tap(start, R.id.txt_code_ok2);
        assertEquals("رمز عبور صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        type(start, R.id.edt_code_code2, ApiServer.lastSms(TEL));
        tap(start, R.id.txt_code_ok2);
        assertSignedIn(opened(start), TEL, "مریم کریمی");
    }

    @Test
    public void resendCodeAfterTimerOnStart() {
        ActivityStart start = registered();
        String first = ApiServer.lastSms(NEW_TEL);
        // The resend link stays hidden until its timer ends; idling 60000 ms runs the timer out so
        // the link shows.
        assertFalse(start.findViewById(R.id.txt_code_send).isShown());
        AppHost.idle(60000);
        tap(start, R.id.txt_code_send);
        // After a resend the link hides again, and ApiServer has sent a new code that differs from
        // the first.
        assertTrue(AppHost.waitFor(() -> !start.findViewById(R.id.txt_code_send).isShown()));
        assertNotEquals(first, ApiServer.lastSms(NEW_TEL));
        type(start, R.id.edt_code_code2, ApiServer.lastSms(NEW_TEL));
        tap(start, R.id.txt_code_ok2);
        assertSignedIn(opened(start), NEW_TEL, "Sara Rahimi");
    }

    /** A guest picks season 2 on the lessons screen; the sign-up dialog opens ActivityStart2. */
    private ActivityStart2 start2() {
        MainActivity home = home();
        home.findViewById(R.id.card_conversation).performClick();
        ActivityConversation lessons = (ActivityConversation) AppHost.next(home);
        RecyclerView seasons = lessons.findViewById(R.id.recycler_view0);
        // The seasons list has three rows once the server answers; the second row is picked with a
        // raw touch at its centre.
        assertTrue(AppHost.waitFor(() -> seasons.getChildCount() == 3));
        View second = seasons.getChildAt(1);
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The tap goes as down and up events 50 ms apart to the list itself, at the child's centre
        // in list coordinates.
        seasons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seasons.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // bt_retry on the guest dialog is the button that leads on to sign-up.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        return (ActivityStart2) AppHost.next(lessons);
    }

    /** Taps txt_switch; MotionLayout moves on (by the real clock) as the screen draws its frames. */
    private static void switchToLogIn(ActivityStart2 start) {
        MotionLayout motion = start.findViewById(R.id.motionLayout);
        // A 1x1 bitmap gives MotionLayout a canvas. Each draw advances the transition by the time
        // that has passed, so the loop keeps drawing until progress reaches 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        tap(start, R.id.txt_switch);
        assertTrue(AppHost.waitFor(() -> {
            motion.draw(canvas);
            return motion.getProgress() == 1f;
        }));
        // In the end state the name field is gone, which marks the log-in form.
        assertEquals(R.id.end, motion.getCurrentState());
        assertFalse(start.findViewById(R.id.edt_name).isShown());
    }

    @Test
    public void twoScreenSignUpWithReferrerAndResend() {
        ActivityStart2 start = start2();
        type(start, R.id.edt_name, "Sara");
        type(start, R.id.edt_family, "Rahimi");
        type(start, R.id.edt_tel, NEW_TEL);
        type(start, R.id.edt_password, "secret1");
        // The first tap with the rules box unchecked only shows a toast; after the box is checked,
        // the same tap opens ActivitySendCode.
        tap(start, R.id.txt_ok);
        assertEquals("لطفا قوانین و مقررات را مطالعه کنید", ShadowToast.getTextOfLatestToast());
        tap(start, R.id.checkbox);
        tap(start, R.id.txt_ok);
        ActivitySendCode code = (ActivitySendCode) opened(start);
        String first = ApiServer.lastSms(NEW_TEL);
        // card_send is the resend button. It stays hidden for 60 s and hides again after a resend.
        assertFalse(code.findViewById(R.id.card_send).isShown());
        AppHost.idle(60000);
        tap(code, R.id.card_send);
        assertTrue(AppHost.waitFor(() -> !code.findViewById(R.id.card_send).isShown()));
        assertNotEquals(first, ApiServer.lastSms(NEW_TEL));
        // After a resend the first code no longer signs up; only the latest one does.
        type(code, R.id.edt_tel, first);
        tap(code, R.id.card_ok);
        assertEquals("کد تایید صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        type(code, R.id.edt_tel, ApiServer.lastSms(NEW_TEL));
        // A referrer code is filled in before confirming, so the test checks that sign-up still
        // succeeds with one.
        type(code, R.id.edt_moaref, "R1");
        tap(code, R.id.card_ok);
        assertSignedIn(opened(code), NEW_TEL, "Sara Rahimi");
    }

    /** The same number and code typed with Persian digits. */
    private static String fa(String digits) {
        StringBuilder s = new StringBuilder();
        // Persian digits are contiguous from U+06F0, so adding c - '0' maps each ASCII digit to
        // its Persian form: '3' gives U+06F3. A non-digit would map to an unrelated character.
        for (char c : digits.toCharArray()) s.append((char) ('۰' + c - '0'));
        return s.toString();
    }

    private static void fillTwoScreenSignUp(ActivityStart2 start, String tel) {
        type(start, R.id.edt_name, "Sara");
        type(start, R.id.edt_family, "Rahimi");
        type(start, R.id.edt_tel, tel);
        type(start, R.id.edt_password, "secret1");
        tap(start, R.id.checkbox);
    }

    @Test
    public void twoScreenSignUpWithPersianDigits() {
        ActivityStart2 start = start2();
        // assertSignedIn still expects the ASCII number, so the app must convert the digits before
        // sending and saving them.
        fillTwoScreenSignUp(start, fa(NEW_TEL));
        tap(start, R.id.txt_ok);
        ActivitySendCode code = (ActivitySendCode) opened(start);
        type(code, R.id.edt_tel, fa(ApiServer.lastSms(NEW_TEL)));
        tap(code, R.id.card_ok);
        assertSignedIn(opened(code), NEW_TEL, "Sara Rahimi");
    }

    /** A malformed reply to register or login takes the wait dialog away and shows the error toast. */
    @Test
    public void twoScreenMalformedReplies() {
        // The reply has a status but an empty data object. Both routes return it with HTTP 200, so
        // only the body is wrong.
        String broken = "{\"status\":\"succsess\",\"data\":{}}", error = "با خطا مواجه شدید.\nدوباره تلاش کنید.";
        ApiServer.breakRoute("POST api/v1/register", 200, broken);
        ApiServer.breakRoute("POST api/v1/login", 200, broken);
        ActivityStart2 start = start2();
        fillTwoScreenSignUp(start, NEW_TEL);
        tap(start, R.id.txt_ok);
        assertTrue(toast(error));
        // The wait dialog must be dismissed, not left showing, after the failed parse.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resetting the toast record makes the second toast() wait for a new toast instead of
        // matching the first one.
        ShadowToast.reset();
        switchToLogIn(start);
        type(start, R.id.edt_tel, TEL);
        type(start, R.id.edt_password, PASSWORD);
        tap(start, R.id.txt_ok);
        assertTrue(toast(error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither malformed reply may lead to another screen.
        assertNull(shadowOf(start).peekNextStartedActivity());
    }

    @Test
    public void twoScreenLogIn() {
        ActivityStart2 start = start2();
        switchToLogIn(start);
        type(start, R.id.edt_tel, TEL);
        type(start, R.id.edt_password, "654321");
        tap(start, R.id.txt_ok);
        assertTrue(toast("رمز عبور اشتباه است"));
        type(start, R.id.edt_password, PASSWORD);
        tap(start, R.id.txt_ok);
        assertSignedIn(opened(start), TEL, "مریم کریمی");
    }

    @Test
    public void twoScreenLogInWithPersianDigits() {
        ActivityStart2 start = start2();
        switchToLogIn(start);
        // A phone number and password typed in Persian digits log in the same way as ASCII ones.
        type(start, R.id.edt_tel, fa(TEL));
        type(start, R.id.edt_password, fa(PASSWORD));
        tap(start, R.id.txt_ok);
        assertSignedIn(opened(start), TEL, "مریم کریمی");
    }

    @Test
    public void twoScreenRememberPasswordBySms() {
        ActivityStart2 start = start2();
        switchToLogIn(start);
        // On this form the remember link opens ActivitySendCode, where the phone goes into edt_tel
        // and the SMS password into edt_password.
        tap(start, R.id.txt_remember);
        ActivitySendCode code = (ActivitySendCode) opened(start);
        type(code, R.id.edt_tel, TEL);
        tap(code, R.id.card_send);
        assertTrue(AppHost.waitFor(() -> !code.findViewById(R.id.card_send).isShown()));
        String sent = ApiServer.lastSms(TEL);
        type(code, R.id.edt_password, PASSWORD);
        tap(code, R.id.card_ok);
        assertEquals("رمز عبور صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        type(code, R.id.edt_password, sent);
        tap(code, R.id.card_ok);
        assertSignedIn(opened(code), TEL, "مریم کریمی");
    }
}
