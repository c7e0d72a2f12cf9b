/*
 * Robolectric tests of the vocabulary side of the app. They cover opening a category's word grid
 * with paging, the first-run guides, and a word's voices and examples played through MediaPlayer.
 * They also cover films opened by intent, the message list's paging, and the offline retry dialog
 * of the word grid. The tests reach each screen from home, poll with AppHost.waitFor while the
 * server responses arrive, and advance time with AppHost.idle. Sounds are checked through
 * ShadowMediaPlayer objects gathered by a create listener. tapGuide treats a GuideView on top of
 * the content frame as the current guide, and row scrolls a position into view before reading it.
 */
package ir.ralvilia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ralvilia.Activity.ActivityWord;
import ir.ralvilia.Activity.ActivityWords2;
import ir.ralvilia.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import stubserver.ApiServer;
import stubserver.AppHost;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vocabulary, films, messages; the retry dialog of a fetching screen. */
public class VocabularyJobsTest extends AppTest {

    /**
     * Media URLs must be this prefix plus a suffix. For example, the word's official voice must
     * play from STORAGE + "-official.mp3".
     */
    private static final String STORAGE = "http://panel.vocab-app.example/storage/words/1";

    @Test
    public void categoryOpensWordGridThenTourOpensWordWithVoicesAndExamples() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        MainActivity home = home();
        // The listener is set after home(), so the list holds only the players created from then
        // on, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        // getChildCount counts rows laid out on screen, so the row clicked next exists as a view.
        assertTrue(AppHost.waitFor(() -> categories.getChildCount() == 3));
        categories.getChildAt(0).performClick();
        ActivityWords2 words = (ActivityWords2) AppHost.next(home);
        assertEquals("لغات روزمره", text(words, R.id.txt_title));
        RecyclerView grid = words.findViewById(R.id.recycler_view1);
        // page 1 does not fill the screen past the threshold: pages 2 and 3 follow (23 words)
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 23));
        // After 1800 ms the first-run guide must cover the grid. Tapping it must lead on to the
        // word screen.
        AppHost.idle(1800);
        assertEquals("apple", text(grid.getChildAt(0), R.id.title));
        assertTrue(tapGuide(words));

        ActivityWord word = (ActivityWord) AppHost.next(words);
        RecyclerView examples = word.findViewById(R.id.recycler_view1);
        ImageView picture = word.findViewById(R.id.img);
        // Three things load independently here: the examples, their laid-out rows and the picture.
        // The test waits for all three.
        assertTrue(AppHost.waitFor(() -> examples.getAdapter().getItemCount() == 2 && examples.getChildCount() > 0
                && picture.getDrawable() != null));
        assertEquals("apple", text(word, R.id.txt_name));
        assertEquals("سیب", text(word, R.id.txt_name_fa));
        assertEquals("لغات روزمره", text(word, R.id.txt_cat));
        int guides = 0;
        while (tapGuide(word)) guides++;
        // A word with examples shows six guides in a row. The test for a word without examples
        // expects three.
        assertEquals(6, guides);

        // The last player created is the one the word screen uses. All the clicks below must reuse
        // it, switching its data source.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        word.findViewById(R.id.cs_voice1).performClick();
        assertTrue(AppHost.waitFor(() -> playing(player, STORAGE + "-official.mp3")));
        word.findViewById(R.id.cs_voice2).performClick();
        assertTrue(AppHost.waitFor(() -> playing(player, STORAGE + "-unofficial.mp3")));

        View example = examples.getChildAt(0);
        assertEquals("I eat an apple every day.", text(example, R.id.txt_en));
        example.findViewById(R.id.cs_voice1).performClick();
        assertTrue(AppHost.waitFor(() -> playing(player, STORAGE + "-1-1.mp3")));
        // The Persian line stays hidden until the sound's length has passed. It is still gone 100
        // ms before SOUND_MS and visible at SOUND_MS.
        AppHost.idle(AppHost.SOUND_MS - 100);
        assertEquals(View.GONE, examples.getChildAt(0).findViewById(R.id.txt_fa).getVisibility());
        AppHost.idle(100);
        assertEquals(View.VISIBLE, examples.getChildAt(0).findViewById(R.id.txt_fa).getVisibility());
        assertEquals("من هر روز یک سیب می\u200cخورم.", text(examples.getChildAt(0), R.id.txt_fa));
        // Only the row whose sound played shows its Persian line. Row 1 is scrolled into view
        // first so that it exists.
        assertEquals(View.GONE, row(examples, 1).findViewById(R.id.txt_fa).getVisibility());

        // Leaving the word screen while its sound plays releases the player.
        word.findViewById(R.id.cs_voice1).performClick();
        assertTrue(AppHost.waitFor(() -> playing(player, STORAGE + "-official.mp3")));
        AppHost.back(word, words);
        // Leaving the screen while a sound plays must release the player, which leaves it in the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void firstRunOnEmptyCategoryAndOnWordWithoutExamples() {
        // breakRoute replaces the server's answer for a route: here an empty word list, and then a
        // word with an empty example list.
        ApiServer.breakRoute("GET api/v1/words/", 200, "{\"status\":\"succsess\",\"data\":[]}");
        ApiServer.breakRoute("GET api/v1/word/1", 200, "{\"status\":\"succsess\",\"data\":{\"id\":1,\"title_fa\":\"سیب\","
                + "\"title_en\":\"apple\",\"official_file\":\"words/1-official.mp3\",\"unofficial_file\":\"words/1-unofficial.mp3\","
                + "\"img\":\"words/1.jpg\",\"word_2categoury\":{\"title\":\"لغات روزمره\"},\"word_examples\":[]}}");
        MainActivity home = home();
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        assertTrue(AppHost.waitFor(() -> categories.getChildCount() == 3));
        categories.getChildAt(0).performClick();
        ActivityWords2 words = (ActivityWords2) AppHost.next(home);
        Dialog wait = ShadowDialog.getLatestDialog();
        // A wait dialog shows while the page loads. Once it closes, an empty grid must show no
        // guide.
        assertTrue(AppHost.waitFor(() -> !wait.isShowing()));
        AppHost.idle(1800);
        assertFalse(tapGuide(words));

        // The word screen is started directly, with its id passed as the string "1".
        ActivityWord word = (ActivityWord) AppHost.start(new Intent(words, ActivityWord.class).putExtra("id", "1"));
        assertTrue(AppHost.waitFor(() -> text(word, R.id.txt_name).equals("apple")));
        int guides = 0;
        while (tapGuide(word)) guides++;
        assertEquals(3, guides);
    }

    @Test
    public void filmOpensInYoutubeAppWhenInstalledElseAnyViewer() {
        MainActivity home = home();
        RecyclerView films = home.findViewById(R.id.recycler_view1);
        assertTrue(AppHost.waitFor(() -> films.getAdapter().getItemCount() == 3 && films.getChildCount() > 0));
        films.getChildAt(0).performClick();
        // With YouTube not installed, the intent names no package, so any app that views the link
        // can take it.
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=stubfilm001"), viewer.getData());
        assertNull(viewer.getPackage());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once a package with YouTube's name is installed, the same film must be aimed at that
        // package.
        shadowOf(home.getPackageManager()).installPackage(youtube);
        films.getChildAt(0).performClick();
        assertEquals("com.google.android.youtube", shadowOf(home).getNextStartedActivity().getPackage());
        // The third film's link is not a YouTube one, so it gets no package even with YouTube
        // installed.
        row(films, 2).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.academy.example/films/3"), web.getData());
        assertNull(web.getPackage());
    }

    @Test
    public void messagesLoadTenThenMoreOnScroll() {
        // The message list is reached only after signing in with the account the test base class
        // defines.
        MainActivity home = signIn(TEL, PASSWORD);
        home.findViewById(R.id.card_messages).performClick();
        Activity messages = AppHost.next(home);
        RecyclerView list = messages.findViewById(R.id.recycler_view1);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0));
        View first = list.getChildAt(0);
        assertEquals("درس جدید", text(first, R.id.txt_title));
        assertEquals("درس مصاحبه کاری به فصل سوم اضافه شد.", text(first, R.id.txt_desc));
        assertEquals("2024-03-20 10:00:00", text(first, R.id.txt));
        // Scrolling to row 9, the last of the first page of ten, must load the next page. A total
        // of 12 means that page holds two.
        list.scrollToPosition(9);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 12));
    }

    @Test
    public void offlineWordsScreenRetriesAndExits() {
        MainActivity home = home();
        RecyclerView categories = home.findViewById(R.id.recycler_view0);
        assertTrue(AppHost.waitFor(() -> categories.getChildCount() == 3));
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Going offline after the categories have loaded affects only the word screen, which must
        // then show the warning dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        categories.getChildAt(1).performClick();
        ActivityWords2 words = (ActivityWords2) AppHost.next(home);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        shadowOf(cm).setActiveNetworkInfo(network);
        warning.findViewById(R.id.bt_retry).performClick();
        RecyclerView grid = words.findViewById(R.id.recycler_view1);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getItemCount() > 0));

        // Offline again, the close button must finish the newly opened word screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        categories.getChildAt(1).performClick();
        Activity again = AppHost.next(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(again.isFinishing());
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.idle(100);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. The scroll
        // and the 100 ms idle come first so the row exists.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean playing(ShadowMediaPlayer player, String url) {
        // ShadowMediaPlayer records a DataSource, not a string, so the URL is wrapped the same way
        // before comparing.
        return player.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(url).equals(player.getDataSource());
    }

    /** Taps the first-run guide that covers the screen, if one does. */
    private static boolean tapGuide(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A guide covers the screen as the last child added to the content frame. If any other
        // view is on top, there is no guide to tap.
        View top = content.getChildAt(content.getChildCount() - 1);
        if (!(top instanceof GuideView)) return false;
        top.performClick();
        return true;
    }

    private static String text(View view, int id) {
        // Works on any view, including a single row. The id must belong to a TextView, or the cast
        // throws.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
