/*
 * Robolectric tests for the offline jokes reader reached from MainActivity. Tapping a category
 * image opens a three-tab view with the joke of the day, a random joke, a carousel, a jokes list
 * and bookmarks. Tapping a joke opens the swiping SingleRow reader. Before each test the
 * singletons are reset and MainActivity is built and idled; preference and database handles on the
 * same context let tests read back what the screens stored. The Screens helpers tap, idle and read
 * shown text, and follow(...) returns the activity a tap started, so most tests run tap, follow
 * and assert.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.Screens.follow;
import static com.solvavel.navra_bayko_jokes.Screens.idle;
import static com.solvavel.navra_bayko_jokes.Screens.jokes;
import static com.solvavel.navra_bayko_jokes.Screens.nextStarted;
import static com.solvavel.navra_bayko_jokes.Screens.shownJoke;
import static com.solvavel.navra_bayko_jokes.Screens.shownPage;
import static com.solvavel.navra_bayko_jokes.Screens.tap;
import static com.solvavel.navra_bayko_jokes.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The offline reader, from the main screen: categories, tabs, the swipe reader, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class JokesReaderTest {
    private MainActivity main;
    private SharedPreferenceManager prefs;
    private DatabaseAccess db;

    @Before
    public void openMainScreen() {
        Singletons.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        prefs = new SharedPreferenceManager(main);
        db = DatabaseAccess.getInstance(main);
    }

    /**
     * Tab 0 is the overview, tab 1 the jokes list and tab 2 the bookmarks. After a change in
     * network or bookmarks, tests select tab 0 before reading a list tab again.
     */
    private View tab(int position) {
        return Screens.tab(main, position);
    }

    /** Taps row k of the category's jokes tab and returns the reader it opens. */
    private SingleRow openFromList(int k, String[] rowText) {
        // rowText is an out-parameter: slot 0 receives the tapped row's text, so the caller can
        // compare it with the joke the reader shows.
        ListView list = (ListView) tab(1).findViewById(R.id.listView);
        // The row is built through the adapter rather than taken from the screen, so any row can
        // be tapped even if it is not laid out.
        View row = list.getAdapter().getView(k, null, list);
        rowText[0] = text(row, R.id.txt);
        row.performClick();
        return follow(SingleRow.class);
    }

    @Test
    public void aCategoryImageOpensItsThreeTabs() {
        tap(main, R.id.bandya_guruji);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Three tabs, the last titled bookmarks, and the joke of the day must come from category
        // 1's jokes.
        assertEquals(3, tabs.getTabCount());
        assertEquals("बुकमार्क", tabs.getTabAt(2).getText().toString());
        assertEquals("नवरा बायको जोक्स", text(main, R.id.toolbar_text));
        assertTrue(jokes(1).contains(text(main, R.id.text_day)));
    }

    @Test
    public void theJokeOfTheDayOpensInTheReader() {
        tap(main, R.id.navra_bayko);
        String ofTheDay = text(main, R.id.text_day);
        assertTrue(jokes(2).contains(ofTheDay));

        tap(main, R.id.text_day);
        assertEquals(ofTheDay, shownJoke(follow(SingleRow.class)));
    }

    /**
     * Traces the once-a-day cache. The first visit to category 1 fills 50 rows. After
     * deleteData(1), a same-day revisit leaves 0 rows and the same joke of the day, so nothing was
     * rebuilt. Category 3 still builds its own 50 on its first visit. Back-dating date2_top50_1,
     * the stored date key for category 1 only, makes the next visit rebuild 50 rows.
     */
    @Test
    public void topFiftyIsRebuiltOncePerDayAndCategory() {
        tap(main, R.id.bandya_guruji);
        String ofTheDay = text(main, R.id.text_day);
        db.open();
        assertEquals(50, db.get_top_50(1).size());
        db.deleteData(1);

        main.onBackPressed();
        idle();
        tap(main, R.id.bandya_guruji);
        assertEquals(0, db.get_top_50(1).size());
        assertEquals(ofTheDay, text(main, R.id.text_day));

        main.onBackPressed();
        idle();
        tap(main, R.id.admin_jokes);
        assertEquals(50, db.get_top_50(3).size());

        prefs.setString("date2_top50_1", "2000/01/01");
        main.onBackPressed();
        idle();
        tap(main, R.id.bandya_guruji);
        assertEquals(50, db.get_top_50(1).size());
    }

    @Test
    public void randomJokeRefreshesAndJokesOpenFromItAndTheCarousel() {
        tap(main, R.id.bandya_guruji);
        TextView random = (TextView) main.findViewById(R.id.text);
        // Clearing the text first proves that the value read later came from the refresh and not
        // from the first fill.
        random.setText("");
        main.findViewById(R.id.refresh_btn).performClick();
        // Advances the looper clock by 700 ms so the refresh's delayed update has run before the
        // text is read.
        Screens.idleFor(700);
        String joke = random.getText().toString();
        assertTrue(jokes(1).contains(joke));
        random.performClick();
        assertEquals(joke, shownJoke(follow(SingleRow.class)));

        RecyclerView carousel = (RecyclerView) main.findViewById(R.id.recycler_view);
        // The carousel holds five cards. Tapping the first card must open the reader on that
        // card's joke, both online and, below, with no active network.
        assertEquals(5, carousel.getAdapter().getItemCount());
        View card = carousel.getChildAt(0).findViewById(R.id.text_day);
        card.performClick();
        assertEquals(((TextView) card).getText().toString(), shownJoke(follow(SingleRow.class)));

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card.performClick();
        assertEquals(((TextView) card).getText().toString(), shownJoke(follow(SingleRow.class)));
    }

    @Test
    public void closingTheReaderStopsTheCarouselTimer() throws InterruptedException {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        tap(screen.get(), R.id.bandya_guruji);
        int running = timers();
        screen.pause().stop().destroy();
        for (int i = 0; i < 100 && timers() == running; i++) {
            Thread.sleep(20);
        }
        assertEquals(running - 1, timers());
    }

    /**
     * Scans every thread in the JVM, so Timer threads from elsewhere also count. The test only
     * relies on the difference between two calls.
     */
    private static int timers() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Row 2 opens page 3 of jokes plus one pages, so the counter reads 3/pages. Jumping without
     * animation to index 3 must show 4/pages and that page's joke. It must also store "true" under
     * unseen plus the joke id. The home menu item then finishes the reader.
     */
    @Test
    public void aJokeTappedInTheListOpensInTheReaderAndSwipes() {
        tap(main, R.id.bandya_guruji);
        String[] tapped = new String[1];
        SingleRow reader = openFromList(2, tapped);

        assertEquals(tapped[0], shownJoke(reader));
        assertEquals("जोक्स", text(reader, R.id.toolbar_text));
        int pages = jokes(1).size() + 1;
        assertEquals("3/" + pages, text(reader, R.id.page_cnt));

        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        assertEquals("4/" + pages, text(reader, R.id.page_cnt));
        Data fourth = (Data) reader.data.get(3);
        assertEquals(fourth.quote, shownJoke(reader));
        assertEquals("true", prefs.getString("unseen" + fourth.id));

        shadowOf(reader).clickMenuItem(android.R.id.home);
        assertTrue(reader.isFinishing());
    }

    /**
     * Online, the list has one more row than there are jokes, and row 3 holds joke index 2, so an
     * extra row comes before it. Offline, the count equals the joke count and row 3 is joke index
     * 3. Either way the reader opens on the tapped joke, so list and reader positions shift
     * together.
     */
    @Test
    public void listRowsAndReaderPagesAgreeWithAndWithoutTheAdRow() {
        tap(main, R.id.bandya_guruji);
        String[] tapped = new String[1];
        assertEquals(jokes(1).size() + 1, ((ListView) tab(1).findViewById(R.id.listView)).getCount());
        SingleRow online = openFromList(3, tapped);
        assertEquals(jokes(1).get(2), tapped[0]);
        assertEquals(tapped[0], shownJoke(online));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tab(0);
        assertEquals(jokes(1).size(), ((ListView) tab(1).findViewById(R.id.listView)).getCount());
        SingleRow offline = openFromList(3, tapped);
        assertEquals(jokes(1).get(3), tapped[0]);
        assertEquals(tapped[0], shownJoke(offline));
    }

    /**
     * The star on the shown page toggles. The first click adds the joke, shown by a toast and the
     * first row of the bookmarks tab, which opens a reader titled bookmarks. The second click
     * removes it from the favourites table and clears the fav plus id preference. After tabs are
     * reselected, the bookmarks list is empty again.
     */
    @Test
    public void aBookmarkIsAddedAndRemovedFromTheReaderAndListedInItsTab() {
        tap(main, R.id.bandya_guruji);
        String[] tapped = new String[1];
        SingleRow reader = openFromList(2, tapped);
        // shownPage finds the view of the page the pager currently shows, so the star belongs to
        // the joke that was tapped.
        View star = shownPage((ViewPager) reader.findViewById(R.id.pager)).findViewById(R.id.fav_check);

        star.performClick();
        assertEquals("बुकमार्क मध्ये जोडले ", ShadowToast.getTextOfLatestToast());
        View list = tab(2).findViewById(R.id.listView);
        View row = ((ListView) list).getAdapter().getView(0, null, (ListView) list);
        assertEquals(tapped[0], text(row, R.id.txt));
        row.performClick();
        SingleRow bookmarks = follow(SingleRow.class);
        assertEquals("बुकमार्क", text(bookmarks, R.id.toolbar_text));
        assertEquals(tapped[0], shownJoke(bookmarks));

        star.performClick();
        assertEquals("बुकमार्क मधून काढले ", ShadowToast.getTextOfLatestToast());
        db.open();
        assertEquals(0, db.getFav(1).size());
        assertFalse(prefs.getBoolean("fav" + ((Data) reader.data.get(2)).id));
        tab(0);
        assertEquals(0, ((ListView) tab(2).findViewById(R.id.listView)).getCount());
    }

    /**
     * The button on tab 1 opens a dialog fragment tagged dialog, and its star must put the shown
     * joke first in category 3's favourites. Deleting all but the lowest-rowid type-3 row directly
     * in the SQLite file leaves one joke. A second pop-up must then show exactly that joke, so the
     * pop-up reads the database each time it opens.
     */
    @Test
    public void theRandomPopUpShowsAJokeThatCanBeBookmarked() {
        tap(main, R.id.admin_jokes);
        tab(1).findViewById(R.id.fab).performClick();
        idle();

        DialogFragment popUp = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        String joke = text(popUp.getView(), R.id.random);
        assertTrue(jokes(3).contains(joke));
        popUp.getView().findViewById(R.id.fav_check).performClick();
        db.open();
        assertEquals(joke, ((Data) db.getFav(3).get(0)).quote);

        popUp.dismiss();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(main.getDatabasePath("navra_bayko_jokes.db").getPath(), null, 0);
        file.execSQL("DELETE FROM data WHERE type = 3 AND rowid > (SELECT MIN(rowid) FROM data WHERE type = 3)");
        file.close();
        tab(1).findViewById(R.id.fab).performClick();
        idle();
        popUp = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(jokes(3), Collections.singletonList(text(popUp.getView(), R.id.random)));
    }

    /**
     * Expects an ACTION_SEND whose text starts with the tapped joke and contains the app's store
     * details id.
     */
    @Test
    public void aJokeIsSharedAsTextWithTheStoreLink() {
        tap(main, R.id.bandya_guruji);
        String[] tapped = new String[1];
        SingleRow reader = openFromList(0, tapped);
        shownPage((ViewPager) reader.findViewById(R.id.pager)).findViewById(R.id.share).performClick();

        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String sent = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sent.startsWith(tapped[0]));
        assertTrue(sent.contains("details?id=com.solvavel.navra_bayko_jokes"));
    }

    /**
     * Pairs each stored AppliedTheme value by index with an expected size in sp: Blue and empty
     * give 18, font3 gives 26 and font1 gives 18. getTextSize returns pixels, so the expected sp
     * is converted with applyDimension using the screen metrics. The choice string serves as the
     * failure message.
     */
    @Test
    public void theStoredChoiceSetsTheJokeTextSize() {
        String[] choices = {"Blue", "", "font3", "font1"};
        float[] sp = {18, 18, 26, 18};
        for (int i = 0; i < choices.length; i++) {
            FirebaseApplication.preferencePutString("AppliedTheme", choices[i]);
            MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            tap(screen, R.id.bandya_guruji);
            float size = ((TextView) screen.findViewById(R.id.text_day)).getTextSize();
            assertEquals(choices[i], TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp[i],
                    screen.getResources().getDisplayMetrics()), size, 0.01f);
        }
    }
}
