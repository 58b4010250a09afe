/*
 * Shared static helpers for the post tests. signIn prepares a user and, by reflection, swaps the
 * app's Volley request queue for one whose add only records the URL. post and textPost write posts
 * with their author index; read and listeners inspect the database. feed, start, next, click and
 * destroy drive activities and idle the main looper after each step, so callbacks have run before
 * assertions. notified and controllers are static and cleared only by signIn, so each test must
 * call it first.
 */
package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test data for the Katta post screens: a signed-in user, posts in the database stand-in, the feed. */
final class KattaSeed {
    /**
     * Matches the user_id of the author signIn stores, so posts by ME count as the signed-in
     * user's own.
     */
    static final String ME = "me1";
    static final String OTHER = "u2";
    /** URLs of the notification posts the app queued. */
    static final List<String> notified = new ArrayList<>();
    /** The controllers of the activities started here, for destroy(). */
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private KattaSeed() {
    }

    /** Signs "Me" in and keeps the notification posts in a queue that never sends. */
    static void signIn() throws ReflectiveOperationException {
        // Runs before the preference writes, so no singleton left from an earlier test keeps
        // another user.
        Singletons.reset();
        FirebaseApplication app = FirebaseApplication.getInstance();
        SharedPreferenceManager prefs = new SharedPreferenceManager(app);
        prefs.setString("user_data", new Gson().toJson(new KattaAuthor("Me", "no image", ME, "hi", "", "me@mail", "")));
        prefs.setBoolean("signup", true);
        notified.clear();
        controllers.clear();
        Field queue = FirebaseApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        // The override never calls super.add, so nothing is sent and the null network passed to
        // the constructor is never used.
        queue.set(app, new RequestQueue(new NoCache(), null) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                notified.add(request.getUrl());
                return request;
            }
        });
    }

    static int notified(String endpoint) {
        int n = 0;
        for (String url : notified) {
            // Counts URLs ending in "/" plus the endpoint; e.g. ".../postshare" counts for
            // "postshare".
            n += url.endsWith("/" + endpoint) ? 1 : 0;
        }
        return n;
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(KattaFirebaseLinks.MAIN_NODE).child(path);
    }

    /** A post by uid; image "no image" and image name "abc.png" make a text post. */
    static String post(String uid, String image, String imageName, String videoLink, String text) {
        Map<String, Object> author = new HashMap<>();
        // Only ME gets the name "Me"; every other uid is named "Ram".
        author.put("user_name", uid.equals(ME) ? "Me" : "Ram");
        author.put("profile_pic", "no image");
        author.put("user_id", uid);
        author.put("status", "status of " + uid);
        Map<String, Object> post = new HashMap<>();
        post.put("author", author);
        post.put("image", image);
        post.put("image_name", imageName);
        post.put("main_cat", "मित्र");
        post.put("text", text);
        post.put("timestamp", System.currentTimeMillis());
        post.put("video_link", videoLink);
        post.put("image_caption", "no text");
        // push() creates a new child key; the same key is then written true under
        // people/<uid>/posts, the index KattaPostingTest.newPost also checks.
        DatabaseReference ref = KattaFirebaseLinks.getPostRef().push();
        ref.setValue(post);
        ref("people/" + uid + "/posts/" + ref.getKey()).setValue(true);
        return ref.getKey();
    }

    static String textPost(String uid) {
        return post(uid, "no image", "abc.png", "null", "a joke by " + uid);
    }

    static Object read(String path) {
        // A one-element array carries the value out of the callback.
        final Object[] value = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling makes the single-value callback run before returning; if it never runs, null
        // comes back, the same as for an absent path.
        idle();
        return value[0];
    }

    /** How many lasting listeners the database stand-in holds. */
    static int listeners() throws ReflectiveOperationException {
        // Reads the private "registrations" list by reflection; its size is the number of
        // listeners still attached.
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static KattaHomeActivity feed() {
        // setup() runs create, start and resume; idle() then lets the first reads deliver.
        // Activities built here are not put in controllers, so destroy() cannot close them.
        KattaHomeActivity home = Robolectric.buildActivity(KattaHomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** The feed row of the post at adapter position (0 = the oldest post). */
    static View row(Activity feed, int position) {
        RecyclerView list = feed.findViewById(R.id.postRecyclerView);
        // findViewHolderForAdapterPosition gives null for a row not laid out, and reading itemView
        // then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View click(View parent, int id) {
        View view = parent.findViewById(id);
        view.performClick();
        // Idles after the click, so handlers that post work or write data have finished when click
        // returns.
        idle();
        return view;
    }

    /** Starts the activity that from asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow, so each call consumes the next
        // started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when the click opened another screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The controller is kept so destroy() can drive this activity's lifecycle later.
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Closes an activity started here as the system does: pause, stop, destroy. */
    static void destroy(Activity activity) {
        // An activity not started through start() is missing from the map, so remove returns null
        // and this line throws.
        controllers.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Taps the post text of a feed row: the full post opens. */
    static KattaFullPostActivity openFullPost(Activity feed, int position) {
        // Taps the row's post text, then starts the full-post activity the tap asked for.
        click(row(feed, position), R.id.post_text);
        return next(feed, KattaFullPostActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the Activity overload, for row and header views.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
