/*
 * Robolectric tests of the app's first run and its home hub. The first test launches the splash
 * screen and checks when the home screen follows it. The second checks the two server-fed lists on
 * home and which screen each of the six cards opens. The third takes the network away through the
 * shadow ConnectivityManager and checks the retry and close buttons of the offline dialog. That
 * test saves the active network first so it can put the same one back.
 */
package ir.ralvilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityConversation;
import ir.ralvilia.Activity.ActivityMessages;
import ir.ralvilia.Activity.ActivitySettings;
import ir.ralvilia.Activity.ActivitySplash;
import ir.ralvilia.Activity.ActivityStart;
import ir.ralvilia.Activity.ActivityTranslate;
import ir.ralvilia.Activity.ActivityWebView;
import ir.ralvilia.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, then home; the home hub. */
public class StartTest extends AppTest {

    @Test
    public void splashShowsNameAndVersionThenOpensHome() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof ActivitySplash);
        TextView name = splash.findViewById(R.id.txtmobaz);
        assertTrue(name.getText().length() > 0);
        assertTrue(text(splash, R.id.txtversion).length() > 0);
        // Masking with BOLD passes for any bold style: BOLD_ITALIC is 3, and 3 & 1 gives 1, which
        // equals BOLD.
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle() & Typeface.BOLD);
        // The two idle steps pin the splash delay. Nothing has started at 2900 ms, and home has
        // started by 3000 ms, so a delay outside that window fails this test.
        AppHost.idle(2900);
        assertNull(AppHost.next(splash));
        AppHost.idle(100);
        assertTrue(AppHost.next(splash) instanceof MainActivity);
    }

    @Test
    public void homeShowsCategoriesAndFilmsFromServer() {
        MainActivity home = home();
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        RecyclerView films = home.findViewById(R.id.recycler_view1);
        // The lists fill asynchronously, so the test polls instead of asserting at once. Both must
        // reach three rows.
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 3
                && films.getAdapter().getItemCount() == 3));
        // This array and screens below are parallel: card i must open screens[i]. A card added to
        // one array needs its screen at the same index in the other.
        int[] cards = {R.id.card_conversation, R.id.card_profile, R.id.card_settings, R.id.card_translate,
                R.id.card_messages, R.id.card_support};
        Class<?>[] screens = {ActivityConversation.class, ActivityStart.class, ActivitySettings.class,
                ActivityTranslate.class, ActivityMessages.class, ActivityWebView.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            // getNextStartedActivity removes the intent it returns from the queue, so each pass
            // sees only the activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeOfflineAsksToRetryThenLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The test keeps the real network so the same object can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, opening home must show a dialog. getLatestDialog would otherwise
        // return null or an older dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.bt_retry).performClick();
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        // After the retry with the network back, the category list must load its three rows.
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 3));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The check is called directly, while offline again, to raise the dialog a second time.
        // Closing it must then finish home.
        home.check();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(home.isFinishing());
    }
}
