package ir.ralvilia;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivitySplash;
import ir.ralvilia.Activity.MainActivity;

import org.junit.Test;

import stubserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1 splash, then home; J2 the home hub. */
public class StartTest extends AppTest {

    @Test
    public void splashShowsNameAndVersionThenOpensHome() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof ActivitySplash);
        TextView name = splash.findViewById(R.id.txtmobaz);
        assertTrue(name.getText().length() > 0);
        assertTrue(text(splash, R.id.txtversion).length() > 0);
        assertEquals(Typeface.BOLD, name.getTypeface().getStyle() & Typeface.BOLD);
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
        assertTrue(AppHost.waitFor(() -> categories.getAdapter().getItemCount() == 3
                && films.getAdapter().getItemCount() == 3));
    }
}
