package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.adapter.PagerAdapter;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the jokes-reader tests do as a user would: tap, wait, follow the screen that opens, read
 * what is shown.
 */
public final class Screens {
    private Screens() {
    }

    public static void idle() {
        idleFor(100);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the app asked for last, checking that it is the expected one. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets background work finish until the app shows this toast. */
    public static void waitForToast(String toast) throws InterruptedException {
        for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a tab of the category open on the main screen and returns that tab's page. */
    public static View tab(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
        return ((PagerAdapter) tabs.getAdapter()).getRegisteredFragment(position).getView();
    }

    /** The page a pager shows now. */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The joke a reader (SingleRow) shows now. */
    public static String shownJoke(Activity reader) {
        return text(shownPage((ViewPager) reader.findViewById(R.id.pager)), R.id.single_sen);
    }

    public static List<String> jokes(int type) {
        DatabaseAccess db = DatabaseAccess.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        List<String> texts = new ArrayList<>();
        for (Object joke : db.getData(type)) {
            texts.add(((Data) joke).quote);
        }
        return texts;
    }
}
