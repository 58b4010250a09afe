/*
 * Builds the fixture the follow tests share, along with helpers to drive it. seed() stores the
 * signed-in user and the signup flag in preferences, writes one JSON tree at the database root and
 * drains the main looper before a test starts. The builders produce single-quoted JSON that Gson's
 * parser accepts. read() fetches one path synchronously, and row() lays out a RecyclerView so its
 * children can be searched.
 */
package com.solvavel.navra_bayko_jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonParser;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared seed for the people tests: I am Meera (me1), signed up, and wrote p2 and a comment on
 * Ravi's (u2) post p1. Ravi follows me; Sita (u3) follows Ravi.
 */
final class KattaPeople {
    static final String ME = "me1";

    private KattaPeople() {
    }

    /**
     * Author object as single-quoted JSON; it ends in its only closing brace, which stored()
     * relies on.
     */
    static String author(String id, String name) {
        return "{'user_id':'" + id + "','user_name':'" + name + "','status':'" + name + " status','profile_pic':'no image'}";
    }

    private static String stored(String id, String name) {
        return "'profile':" + author(id, name).replace("}", ",'mobile_number':'','email_id':'" + id + "@mail.example','dob':''}");
    }

    /**
     * Every post gets the category 'cat' and timestamp 1000.
     */
    private static String post(String id, String name, String text) {
        return "{'author':" + author(id, name) + ",'text':'" + text + "','image':'no image','image_name':'abc.png',"
                + "'main_cat':'cat','timestamp':1000,'video_link':'null'}";
    }

    static void seed() {
        Singletons.reset();
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        prefs.setString("user_data", new com.google.gson.Gson().toJson(
                new KattaAuthor("Meera", "no image", ME, "Meera status", "", "me1@mail.example", "")));
        prefs.setBoolean("signup", true);
        KattaSeed.controllers.clear();
        // Seeded follow graph: u2 follows me1 and u3 follows u2, each written on the following and
        // followers sides, so u2 has one follower and me1 follows nobody.
        String tree = "{'marathi_jokes_db':{"
                + "'posts':{'p1':" + post("u2", "Ravi", "Ravi joke") + ",'p2':" + post(ME, "Meera", "Meera joke") + "},"
                + "'comments':{'p1':{'c1':{'author':" + author(ME, "Meera") + ",'text':'mine','timestamp':1},"
                + "'c2':{'author':" + author("u2", "Ravi") + ",'text':'his','timestamp':2}}},"
                + "'people':{'me1':{" + stored(ME, "Meera") + ",'posts':{'p2':true}},"
                + "'u2':{" + stored("u2", "Ravi") + ",'posts':{'p1':true},'following':{'me1':true}},"
                + "'u3':{" + stored("u3", "Sita") + ",'following':{'u2':true}}},"
                + "'followers':{'u2':{'u3':true},'me1':{'u2':true}}}}";
        FirebaseDatabase.getInstance().getReference().setValue(new JsonParser().parse(tree));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a path of the database stand-in. */
    static Object read(String path) {
        // A one-slot array lets the anonymous listener hand its value out; a missing path leaves
        // it null.
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires while the main looper is drained, so the value is set by the time
        // this returns.
        idle();
        return out[0];
    }

    /** A user's profile, opened as a post row opens it. */
    static KattaUserProfileActivity profile(String id, String name) {
        // Swaps single for double quotes, turning author() output into standard JSON for the
        // extra.
        return start(KattaUserProfileActivity.class, new Intent().putExtra("author", author(id, name).replace('\'', '"')));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return KattaSeed.start(type, intent);
    }

    /** Starts the activity that the given one started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Resolves the started component's class and launches it; an unknown class fails the
            // test, and with nothing started the intent is null and this throws.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown post row whose author is name, or with name null the profile header. */
    static View row(RecyclerView list, String name) {
        // Measures and lays out at 1080 by 5000 pixels so the recycler creates children; only rows
        // that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The header is told apart by its post count view, and post rows by their text view
            // plus a matching author name; null if neither is laid out.
            if (name == null ? row.findViewById(R.id.post_no) != null
                    : row.findViewById(R.id.post_text) != null && name.equals(text(row, R.id.user_name))) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.postRecyclerView);
    }
}
