package stubserver;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start example (README): starts the replacement API server, launches the app from its
 * launcher intent under Robolectric, runs the main looper past the splash and prints the screen
 * that the app reaches with the texts it shows. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity splash = AppHost.launch();
        print(splash);
        AppHost.idle(3000);
        // The home screen starts only because next is called here; otherwise the splash's start
        // request would stay pending.
        Activity home = AppHost.next(splash);
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        RecyclerView films = home.findViewById(R.id.recycler_view1);
        AppHost.waitFor(() -> categories.getChildCount() > 0 && films.getChildCount() > 0);
        print(home);
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        AppHost.texts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
