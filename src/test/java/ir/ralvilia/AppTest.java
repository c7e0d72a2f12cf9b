/*
 * Base class for the app's end-to-end tests under Robolectric. Before each test AppHost is
 * prepared and ApiServer reset, and after each test the app is closed. home, signIn and signUp
 * follow the path a user takes, and each ends on a new MainActivity reached through the splash,
 * which needs 3000 ms of idle time to move on.
 */
package ir.ralvilia;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.ralvilia.Activity.ActivityStart;
import ir.ralvilia.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.AppHost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its launcher against the API replacement, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A seeded account of the API replacement. */
    protected static final String TEL = "09120000003", PASSWORD = "123456";

    @Before
    public void startHost() {
        AppHost.prepare();
        // ApiServer is reset before every test because tests change it through purchase, started
        // and breakRoute.
        ApiServer.reset();
    }

    @After
    public void closeApp() {
        AppHost.close();
    }

    /** Launches the app and goes past the splash to the home screen. */
    protected MainActivity home() {
        Activity splash = AppHost.launch();
        AppHost.idle(3000);
        return (MainActivity) AppHost.next(splash);
    }

    /** Logs in from the home screen through ActivityStart; returns the home screen it reaches again. */
    protected MainActivity signIn(String tel, String password) {
        MainActivity home = home();
        home.findViewById(R.id.card_profile).performClick();
        ActivityStart start = (ActivityStart) AppHost.next(home);
        start.findViewById(R.id.txt_login).performClick();
        type(start, R.id.edt_login_tel, tel);
        type(start, R.id.edt_login_pass, password);
        start.findViewById(R.id.txt_login_login).performClick();
        // Log-in ends by starting the splash once the server answers, so the helper waits for that
        // start before moving on.
        assertTrue(AppHost.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null));
        Activity splash = AppHost.next(start);
        AppHost.idle(3000);
        return (MainActivity) AppHost.next(splash);
    }

    /** Signs a new user up through ActivityStart with the SMS code; returns the home screen it reaches again. */
    protected MainActivity signUp(String tel) {
        MainActivity home = home();
        home.findViewById(R.id.card_profile).performClick();
        ActivityStart start = (ActivityStart) AppHost.next(home);
        start.findViewById(R.id.txt_signup).performClick();
        type(start, R.id.edt_signup_name, "Sara");
        type(start, R.id.edt_signup_family, "Karimi");
        type(start, R.id.edt_signup_tel, tel);
        type(start, R.id.edt_signup_email, "sara@mail.example");
        type(start, R.id.edt_signup_pass, "secret1");
        ((CheckBox) start.findViewById(R.id.checkbox)).setChecked(true);
        // The rules checkbox is set directly instead of tapped, since sign-up is refused while it
        // is unchecked.
        start.findViewById(R.id.txt_signup_signup).performClick();
        // A recorded SMS shows the register request was answered; the 1000 ms that follows lets
        // the code field appear.
        assertTrue(AppHost.waitFor(() -> ApiServer.lastSms(tel) != null));
        AppHost.idle(1000);
        type(start, R.id.edt_code_code2, ApiServer.lastSms(tel));
        start.findViewById(R.id.txt_code_ok2).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null));
        Activity splash = AppHost.next(start);
        AppHost.idle(3000);
        return (MainActivity) AppHost.next(splash);
    }

    /**
     * setText writes straight into the field without key events, so text watchers see a single
     * change carrying the whole text.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
