/*
 * Robolectric tests that build MainActivity fresh before each test, drive its drawer and back key
 * by tapping views, and check the intents it starts, the fragments, dialogs and toolbar titles it
 * shows, and what it stores. Helpers from Screens tap views, run pending work (idle) and take the
 * next started intent (nextStarted); add pushes one-field records so the online lists have data.
 * The task-stack shadow lets screen restarts be observed as ordinary started intents.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.Screens.follow;
import static com.solvavel.navra_bayko_jokes.Screens.idle;
import static com.solvavel.navra_bayko_jokes.Screens.nextStarted;
import static com.solvavel.navra_bayko_jokes.Screens.shownPage;
import static com.solvavel.navra_bayko_jokes.Screens.tap;
import static com.solvavel.navra_bayko_jokes.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.TaskStackBuilder;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Environment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The main screen's back key and its drawer: sharing, rating, font, colours, contact, other apps, online jokes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawerTest.RecordedTaskStack.class)
public class DrawerTest {
    /** Robolectric drops a rebuilt task stack's intents; this hands them to the source activity, which records them (top first). */
    @Implements(TaskStackBuilder.class)
    public static class RecordedTaskStack {
        @RealObject
        private TaskStackBuilder stack;

        @Implementation
        protected void startActivities(Bundle options) {
            // The builder's private field holds the context it was created from, so the restart
            // intents are started from that context.
            Context source = ReflectionHelpers.getField(stack, "mSourceContext");
            source.startActivities(stack.getIntents(), options);
        }
    }

    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private DatabaseReference root;

    @Before
    public void openMainScreen() {
        // Reset runs before the database reference and the activity are made, so both are created
        // after it.
        Singletons.reset();
        root = FirebaseDatabase.getInstance().getReference();
        // setup takes the activity through create, start, resume and visible, so the drawer views
        // exist before idle runs the queued work.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        idle();
    }

    /**
     * Each call pushes a new child with a generated key, so repeated calls under one node give
     * separate records in push order. The online lists show them newest first.
     */
    private void add(String node, String key, String value) {
        Map<String, Object> child = new HashMap<>();
        child.put(key, value);
        root.child(node).push().setValue(child);
    }

    @Test
    public void backGoesHomeFirstThenLeaves() {
        tap(main, R.id.bandya_guruji);
        main.onBackPressed();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag"));
        assertEquals("होम", text(main, R.id.toolbar_text));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerButtonsShareTheApp() {
        // The first drawer image shares the store link, with referrer shrwts, aimed at one
        // messaging package. The fourth sends the installed APK itself, taken from sourceDir, as a
        // stream.
        tap(main, R.id.drawer_bottom_image1);
        Intent whatsApp = nextStarted();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "details?id=com.solvavel.navra_bayko_jokes&referrer=utm_source%3Dshrwts"));

        tap(main, R.id.drawer_bottom_image4);
        Intent xender = nextStarted();
        assertEquals("cn.xender", xender.getPackage());
        assertEquals(Uri.fromFile(new File(main.getApplicationInfo().sourceDir)),
                xender.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rateOpensTheStorePageFromTheDrawerAndTheCard() {
        tap(main, R.id.text_rate);
        assertEquals("market://details?id=com.solvavel.navra_bayko_jokes", nextStarted().getDataString());

        tap(main, R.id.bandya_guruji);
        // The card on tab 1 opens the same store page. After a pause and resume it is hidden, so
        // one visit to the store removes it for good.
        View card = Screens.tab(main, 1).findViewById(R.id.card);
        card.performClick();
        assertEquals("market://details?id=com.solvavel.navra_bayko_jokes", nextStarted().getDataString());
        screen.pause().resume();
        idle();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void theLargeFontRestartsTheScreenWithLargerJokes() {
        tap(main, R.id.text_theme);
        DialogFragment fonts = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        // The small font starts checked. Picking large restarts the screen through a task stack:
        // the MainActivity intent comes first, then LauncherActivity beneath it.
        assertTrue(((RadioButton) fonts.getView().findViewById(R.id.font_small)).isChecked());
        fonts.getView().findViewById(R.id.font_large).performClick();

        Intent top = nextStarted();
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The rebuilt screen is made from the top intent of that stack, as the restart would be.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, top).setup().get();
        idle();
        tap(again, R.id.bandya_guruji);
        tap(again, R.id.text_day);
        SingleRow reader = follow(SingleRow.class);
        TextView joke = (TextView) shownPage((ViewPager) reader.findViewById(R.id.pager)).findViewById(R.id.single_sen);
        // The large font sets the reader's joke text to 26sp, which the test converts to pixels
        // with the screen density before comparing, allowing a 0.01 difference.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26,
                reader.getResources().getDisplayMetrics()), joke.getTextSize(), 0.01f);
    }

    @Test
    public void aColourIsStoredAndTheScreenRestarts() {
        tap(main, R.id.text_colours);
        ListView colours = (ListView) main.findViewById(R.id.listView);
        assertEquals(8, colours.getCount());
        // The fifth of the eight colours is stored as "Blue" under AppliedTheme and also triggers
        // a restart.
        colours.performItemClick(colours.getAdapter().getView(4, null, colours), 4, 4);

        assertEquals("Blue", FirebaseApplication.preferenceGetString("AppliedTheme", ""));
        Intent top = nextStarted();
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, top).setup().get();
        idle();
        tap(again, R.id.admin_jokes);
        String joke = text(again, R.id.text_day);
        tap(again, R.id.text_day);
        SingleRow reader = follow(SingleRow.class);
        // After the restart the card's joke and the joke on the reader's shown page must match,
        // and both toolbars carry the stored colour.
        assertEquals(joke, Screens.shownJoke(reader));
        assertEquals(0xFF1565C0, ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) reader.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void contactOpensAnEmailToTheDeveloper() {
        tap(main, R.id.text_contact);
        assertEquals("संपर्क", text(main, R.id.toolbar_text));
        TextView email = (TextView) main.findViewById(R.id.email);
        ((Spanned) email.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(email);

        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void otherAppsListsAppsNotInstalledNewestFirst() {
        Map<String, Object> app = new HashMap<>();
        // One map is reused for three pushes. The list drops the app's own package, which leaves
        // two tiles, and the last one pushed comes first.
        for (String id : new String[] {"com.example.first", "com.solvavel.navra_bayko_jokes", "com.example.last"}) {
            app.put("name", id);
            app.put("link", "https://play.google.com/store/apps/details?id=" + id);
            app.put("img", "");
            root.child("links").push().setValue(app);
        }
        idle();
        tap(main, R.id.text_other_apps);

        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        assertEquals(2, grid.getCount());
        View tile = grid.getAdapter().getView(0, null, grid);
        assertEquals("com.example.last", text(tile, R.id.txt));
        tile.performClick();
        // Tapping a tile opens its link with the referrer utm_source=navra_bayko_jokes appended.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.last&referrer=utm_source%3Dnavra_bayko_jokes",
                nextStarted().getDataString());
    }

    @Test
    public void onlineJokesAreListedByCollectionAndOpenInAPager() {
        add("jokes/cid_jokes", "joke", "CID 1");
        add("jokes/cid_jokes", "joke", "CID 2");
        add("jokes/rajnikant_jokes", "joke", "Rajni 1");
        idle();
        tap(main, R.id.text_user_data);
        // By the time the list shows, the loading dialog must already be hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.cid_jokes), text(main, R.id.toolbar_text));
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Only the cid_jokes collection is listed at first, newest first, so "CID 2" leads.
        assertEquals("CID 2", text(list.getAdapter().getView(0, null, list), R.id.txt));
        View first = list.getChildAt(0).findViewById(R.id.txt);
        long down = SystemClock.uptimeMillis();
        // A touch held longer than the long-press timeout is a long press; it copies the joke to
        // the clipboard and starts no screen.
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Screens.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CID 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(nextStarted());

        tap(main, R.id.btn_hindi);
        assertEquals(main.getString(R.string.rajnikant_jokes), text(main, R.id.toolbar_text));
        // A joke pushed after the collection switch still appears at the top, so the list follows
        // the database while it is shown.
        add("jokes/rajnikant_jokes", "joke", "Rajni 2");
        idle();
        // Clicking a row opens the pager with the collection's title and the clicked joke on the
        // shown page.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt).performClick();
        UserViewPagerActivity pager = follow(UserViewPagerActivity.class);
        assertEquals(main.getString(R.string.rajnikant_jokes), text(pager, R.id.toolbar_text));
        assertEquals("Rajni 2", text(shownPage((ViewPager) pager.findViewById(R.id.pager)), R.id.single_sen));

        tap(main, R.id.btn_marathi);
        assertEquals(main.getString(R.string.santa_banta_jokes), text(main, R.id.toolbar_text));
        add("jokes/santa_banta", "joke", "Santa 1");
        idle();
        list.getAdapter().getView(0, null, list).findViewById(R.id.txt).performClick();
        assertEquals(main.getString(R.string.santa_banta_jokes), text(follow(UserViewPagerActivity.class), R.id.toolbar_text));
    }

    @Test
    public void onlineJokesAndOtherAppsStopListeningWhenLeft() throws ReflectiveOperationException {
        // Listener counts before and after opening and leaving both screens must match, so each
        // screen removes its own database listeners.
        int listening = KattaSeed.listeners();
        tap(main, R.id.text_user_data);
        main.onBackPressed();
        idle();
        tap(main, R.id.text_other_apps);
        main.onBackPressed();
        idle();
        assertEquals(listening, KattaSeed.listeners());

        // A link pushed after leaving must not pull the main screen off the home title.
        add("links", "link", "https://play.google.com/store/apps/details?id=com.example.late");
        idle();
        assertEquals("होम", text(main, R.id.toolbar_text));
    }

    @Test
    public void aTrollImageOpensAndIsSavedAndShared() throws InterruptedException, java.io.IOException {
        add("jokes/troll_imgs", "img_link", "file:///troll.png");
        idle();
        tap(main, R.id.text_user_data);
        tap(main, R.id.btn_troll);
        ListView list = (ListView) main.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        TrollViewPagerActivity troll = follow(TrollViewPagerActivity.class);
        assertEquals(main.getString(R.string.troll_images), text(troll, R.id.toolbar_text));
        // Opening a troll image asks for storage write permission.
        assertTrue(Arrays.asList(shadowOf(troll).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // A plain file sitting at the folder's path stops the folder from being made, so the first
        // save has to fail with a toast.
        File folder = new File(Environment.getExternalStorageDirectory() + "/media/Bandya Guruji");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        tap(troll, R.id.save);
        Screens.waitForToast("Save failed");
        assertTrue(folder.delete());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The saved name carries the time of the save, which may land a few seconds later, so
        // output streams are registered for five consecutive seconds.
        for (int s = 0; s < 5; s++) {
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() + 1000L * s));
            File file = new File(Environment.getExternalStorageDirectory() + "/media/Bandya Guruji/", "troll_" + time + ".png");
            shadowOf(troll.getContentResolver()).registerOutputStream(Uri.fromFile(file), png);
        }
        tap(troll, R.id.save);
        Screens.waitForToast("Saved Successfully");
        // Bytes 1 to 3 of any PNG file read "PNG", so this shows the image was written as PNG.
        assertEquals("PNG", new String(png.toByteArray(), 1, 3));

        tap(troll, R.id.share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends the image as a stream typed image/jpg inside a chooser.
        assertEquals("image/jpg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
