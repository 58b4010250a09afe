/*
 * Drives the registration screen's Google sign-in under Robolectric and checks what it leaves
 * behind. signIn builds the screen, clicks the sign-in button, answers the picker it started with
 * a prepared account intent and drains the main looper. The tests then check the database through
 * read and person, the preferences through prefs, and the started activities through
 * assertOpensHomeOnce; setUp clears the static database singletons first, so each test starts from
 * an empty tree.
 */
package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** J24: sign in with Google; a new user gets a profile, an existing one is read back. */
@RunWith(RobolectricTestRunner.class)
public class KattaSignInTest {
    /**
     * A field initialiser runs for each test instance, so every test reads its own fresh
     * application's preferences.
     */
    private final SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Robolectric keeps static fields across tests, so without this reset one test's database
        // writes would be seen by the next.
        Singletons.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Plays the Google account picker for the registration screen and returns the screen. */
    private Activity signIn(String id, String email, String name) {
        return signIn(GoogleSignInApi.resultFor(id, email, name));
    }

    private Activity signIn(Intent account) {
        Activity activity = Robolectric.buildActivity(KattaRegistrationActivity.class).setup().get();
        activity.findViewById(R.id.google_sign_in).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // This throws unless the click started the picker for a result; clearing it afterwards
        // lets assertOpensHomeOnce see only activities started after the account came back.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.clearNextStartedActivities();
        shadow.receiveResult(picker, Activity.RESULT_OK, account);
        shadowOf(Looper.getMainLooper()).idle();
        // A second pass runs callbacks that reach the main looper only after the first pass has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The value at a place in the database stand-in, as the app's listeners get it. */
    static Object read(Query place) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; it stays null if no data arrives.
        final Object[] value = new Object[1];
        place.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called on the main looper, so idling here makes the value arrive before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static Object person(String path) {
        return read(KattaFirebaseLinks.getPeopleRef().child(path));
    }

    private static void assertOpensHomeOnce(Activity activity) {
        // getNextStartedActivity removes what it returns, so null on the second call proves
        // exactly one start, and isFinishing shows the screen closed itself.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(KattaHomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newUserGetsAProfileTokenAndHome() {
        Activity activity = signIn("g1", "ram@example.com", "Ram");
        // The database key is the Firebase user id, not the Google account id passed to signIn.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        Map<?, ?> profile = (Map<?, ?>) person(uid + "/profile");
        assertEquals(uid, profile.get("user_id"));
        assertEquals("Ram", profile.get("user_name"));
        assertEquals("ram@example.com", profile.get("email_id"));
        assertEquals("Marathi Jokes", profile.get("status"));
        assertEquals("no image", profile.get("profile_pic"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), person(uid + "/device_token"));

        assertTrue(prefs.getBoolean("signup"));
        KattaAuthor me = new Gson().fromJson(prefs.getString("user_data"), KattaAuthor.class);
        assertEquals(uid, me.getUser_id());
        assertEquals("Ram", me.getUser_name());
        assertOpensHomeOnce(activity);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        // signed up: the next start goes straight home
        assertOpensHomeOnce(Robolectric.buildActivity(KattaRegistrationActivity.class).setup().get());
    }

    @Test
    public void anAccountWithoutNameOrEmailSignsInAgainOnANewInstall() {
        assertOpensHomeOnce(signIn("g3", null, null));
        // Clearing the flag makes the screen act as after a reinstall, showing sign-in again
        // instead of going straight home, while the profile written above stays in the database.
        prefs.setBoolean("signup", false);

        assertOpensHomeOnce(signIn("g3", null, null));
        assertNull(new Gson().fromJson(prefs.getString("user_data"), KattaAuthor.class).getUser_name());
    }

    @Test
    public void aRefusedCredentialClosesTheWaitDialog() {
        // Overwriting the id token extra means this credential is expected to be refused.
        Activity activity = signIn(GoogleSignInApi.resultFor("g4", "a@example.com", "A").putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "forged"));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getBoolean("signup"));
    }

    @Test
    public void existingUserProfileIsReadNotRewritten() {
        // learn the uid this account signs in under, then give it a stored profile
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                GoogleSignInApi.resultFor("g2", "sita@example.com", "Sita").getStringExtra(GoogleSignInApi.EXTRA_ID_TOKEN), null));
        // Lets this sign-in complete so getCurrentUser is set; the screen's sign-in of the same
        // account is expected to use this uid.
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The name and status differ from the Google account and the new-user defaults, so the
        // checks can tell a profile read back from one rewritten.
        Map<String, Object> stored = new HashMap<>();
        stored.put("user_id", uid);
        stored.put("user_name", "Sita Patil");
        stored.put("status", "Pune");
        stored.put("profile_pic", "file:/pic.jpg");
        stored.put("mobile_number", "98");
        stored.put("email_id", "sita@example.com");
        stored.put("dob", "1-1-1990");
        KattaFirebaseLinks.getPeopleRef().child(uid + "/profile").setValue(stored);
        // With a post under the user, sign-in is expected to set the post preference.
        KattaFirebaseLinks.getPeopleRef().child(uid + "/posts/p1").setValue(true);

        Activity activity = signIn("g2", "sita@example.com", "Sita");

        assertEquals(stored, person(uid + "/profile"));
        KattaAuthor me = new Gson().fromJson(prefs.getString("user_data"), KattaAuthor.class);
        assertEquals("Sita Patil", me.getUser_name());
        assertEquals("Pune", me.getStatus());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), person(uid + "/device_token"));
        assertTrue(prefs.getBoolean("post"));
        assertOpensHomeOnce(activity);
    }
}
