/*
 * Robolectric tests that feed RemoteMessage data maps into BusFirebaseMessagingService and read
 * the results back from NotificationManager. tap(id) returns the intent saved in a notification's
 * content PendingIntent, or null when that id holds no notification. Going by the assertions, a
 * post push is posted under its push_type as the id, while a follower push uses id -1. The last
 * test checks that a refreshed token is written under people only once a user is signed in.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaPeople.author;
import static com.solvavel.navra_bayko_jokes.KattaPeople.list;
import static com.solvavel.navra_bayko_jokes.KattaPeople.read;
import static com.solvavel.navra_bayko_jokes.KattaPeople.row;
import static com.solvavel.navra_bayko_jokes.KattaPeople.start;
import static com.solvavel.navra_bayko_jokes.KattaPeople.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavel.navra_bayko_jokes.service.BusFirebaseInstanceIDService;
import com.solvavel.navra_bayko_jokes.service.BusFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KattaPushTest {
    /**
     * Written with single quotes for readability; push() turns them into double quotes before
     * sending.
     */
    private static final String POST = "{'text':'Ravi joke','main_cat':'cat','image':'no image','timestamp':1000,"
            + "'image_name':'abc.png','author':" + author("u2", "Ravi") + "}";
    private Context app;

    @Before
    public void seed() {
        KattaPeople.seed();
        app = RuntimeEnvironment.getApplication();
    }

    private void push(String type, String title, String key, String json) {
        Map<String, String> data = new HashMap<>();
        data.put("push_type", type);
        data.put("title", title);
        data.put("message", "news " + type);
        data.put("post_id", "p1");
        // The JSON goes under the given key ("post" or "follower"), and post_id is always "p1".
        data.put(key, json.replace('\'', '"'));
        // Each push builds a fresh service instance, so no state carries over between calls except
        // the posted notifications.
        Robolectric.setupService(BusFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The intent that tapping the notification with this id opens. */
    private Intent tap(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPostPushOpensThePostAndAFollowerPushOpensTheFollowersProfile() {
        push("1", app.getString(R.string.app_name), "post", POST);
        // Starting the activity from the tapped intent must show the pushed post's text and
        // author.
        Activity post = start(KattaFullPostActivity.class, tap(1));
        assertEquals("Ravi joke", text(post.getWindow().getDecorView(), R.id.post_text));
        assertEquals("Ravi", text(post.getWindow().getDecorView(), R.id.user_name));

        push("2", app.getString(R.string.app_name), "follower", author("u3", "Sita"));
        // The follower push with type "2" is looked up under id -1, not under 2.
        Activity profile = start(KattaUserProfileActivity.class, tap(-1));
        assertEquals("Sita", text(row(list(profile.getWindow().getDecorView()), null), R.id.user_name));
    }

    @Test
    public void eachPostTypeKeepsItsOwnNotificationAndOtherTitlesOrTypesShowNone() {
        push("3", app.getString(R.string.app_name), "post", POST);
        push("4", app.getString(R.string.app_name), "post", POST);
        assertEquals(KattaFullPostActivity.class.getName(), tap(3).getComponent().getClassName());
        // Each post type keeps its own notification, and its "position" extra equals the type: 3
        // and 4.
        assertEquals(3, tap(3).getIntExtra("position", 0));
        assertEquals(4, tap(4).getIntExtra("position", 0));
        // The post JSON in the intent gains a "postId" equal to the pushed post_id "p1".
        assertTrue(tap(4).getStringExtra("post").contains("\"postId\":\"p1\""));

        push("1", "other app", "post", POST);
        push("2", "other app", "follower", author("u3", "Sita"));
        push("5", app.getString(R.string.app_name), "post", POST);
        assertNull(tap(1));
        assertNull(tap(-1));
        // Titles other than the app name show nothing, and post type 5 shows nothing either, so
        // only the notifications for types 3 and 4 remain.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aRefreshedTokenIsStoredForTheSignedInUserOnly() {
        Robolectric.setupService(BusFirebaseInstanceIDService.class).onTokenRefresh();
        KattaPeople.idle();
        // With no one signed in, the token appears nowhere under people.
        assertFalse(read("marathi_jokes_db/people").toString().contains(FirebaseInstanceId.getInstance().getToken()));

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                GoogleSignInApi.resultFor("g1", "me1@mail.example", "Meera").getStringExtra(GoogleSignInApi.EXTRA_ID_TOKEN), null));
        KattaPeople.idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Robolectric.setupService(BusFirebaseInstanceIDService.class).onTokenRefresh();
        KattaPeople.idle();
        // Once signed in, the token lands in people/<uid>/device_token for the current user's uid.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("marathi_jokes_db/people/" + uid + "/device_token"));
    }
}
