/*
 * Robolectric tests for the app's entry flow: the launcher's grid of promoted apps, the recording
 * of a push-notification open, the back-button confirmation, and the path from the launcher to the
 * section choice and on to the jokes reader or Katta registration. Each test resets the shared
 * singletons and then seeds data straight into the Firebase database root. It drives activities
 * with Robolectric controllers and idles the main looper so that queued database callbacks run
 * before it asserts. The private Snapshot listener captures one read, so a test can inspect what
 * an activity wrote.
 */
package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * Database root taken after the reset; tests use it both to seed fixtures and to read back
     * what the activities wrote.
     */
    private DatabaseReference root;

    @Before
    public void setUp() {
        // Runs before the database handle is fetched, so the root below is obtained after whatever
        // shared state the reset clears.
        Singletons.reset();
        root = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Builds one cross-promotion entry as the map stored under crosspromotion. The link ends with
     * the package id, which the launcher is expected to match against installed packages. The
     * image is left empty.
     */
    private static Map<String, Object> app(String name, String pkg) {
        Map<String, Object> app = new HashMap<>();
        app.put("name", name);
        app.put("link", "https://store.example/details?id=" + pkg);
        app.put("img", "");
        return app;
    }

    @Test
    public void launcherShowsPromotedAppsNotInstalledAndOpensTheirStorePage() throws ReflectiveOperationException {
        // Registers one package with the shadow package manager so the launcher sees it as
        // installed. Of the two entries seeded below, only Recipes should be left, hence the
        // expected count of 1.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        root.child("crosspromotion/a").setValue(app("Installed", "com.example.installed"));
        root.child("crosspromotion/b").setValue(app("Recipes", "com.example.recipes"));

        ActivityController<LauncherActivity> screen = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = screen.get();
        // Lets the database read started during setup deliver its data to the grid before the grid
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = launcher.findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent keeps the seeded link and appends a referrer parameter whose value is
        // URL-encoded, so its '=' appears as %3D.
        assertEquals("https://store.example/details?id=com.example.recipes&referrer=utm_source%3Dnavra_bayko_jokes",
                store.getData().toString());

        // Taking the screen through pause, stop and destroy must remove every database listener it
        // added. A count of zero from KattaSeed.listeners() shows that none was left behind.
        screen.pause().stop().destroy();
        assertEquals(0, KattaSeed.listeners());
    }

    @Test
    public void aPushOpenIsRecordedUnderItsDate() {
        // The fromPush flag and date extras stand for a notification open. The test then expects
        // exactly one counter child, equal to 1, under push_open keyed by that same date string.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("fromPush", true).putExtra("date", "18-12-2026");
        Robolectric.buildActivity(LauncherActivity.class, push).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the listener hand the snapshot back, because a local variable
        // cannot be reassigned from inside another class.
        final DataSnapshot[] opens = new DataSnapshot[1];
        root.child("navra_bayko_jokes/push_open/18-12-2026").addListenerForSingleValueEvent(new Snapshot(opens));
        // A second idle delivers the single-value read that was queued just above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, opens[0].getChildrenCount());
        assertEquals(1L, opens[0].getChildren().iterator().next().getValue());
    }

    @Test
    public void backAsksBeforeClosingAndStartLeadsToTheSectionChoice() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave the activity running, and the positive button on a second
        // back press must finish it. The idle after each click lets the click handling complete
        // before isFinishing is checked.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());

        // mainActivity takes the clicked view as its argument and is called here with null. The
        // next started intent must target SelectionActivity.
        launcher.mainActivity(null);
        assertEquals(SelectionActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSectionChoiceOpensTheJokesReaderOrKatta() {
        // Both taps queue started intents, and getNextStartedActivity consumes them in order. The
        // first check therefore sees the bandya_guruji target and the second sees the katta
        // target.
        Activity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        selection.findViewById(R.id.bandya_guruji).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
        selection.findViewById(R.id.katta).performClick();
        assertEquals(KattaRegistrationActivity.class.getName(),
                shadowOf(selection).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Stores the delivered snapshot in slot 0 of the given array. onCancelled does nothing, so
     * after a cancelled read the slot stays null.
     */
    private static class Snapshot implements com.google.firebase.database.ValueEventListener {
        private final DataSnapshot[] into;

        Snapshot(DataSnapshot[] into) {
            this.into = into;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            into[0] = snapshot;
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error) {
        }
    }
}
