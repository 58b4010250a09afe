/*
 * Drives follow and unfollow from a feed row, a category list row and a profile header, against
 * the tree that KattaPeople.seed() writes before every test. Each click is followed by idle() so
 * database callbacks and label changes finish before the assertions. The assertions check both
 * halves of a follow, people/<me>/following/<them> and followers/<them>/<me>. In the seeded graph
 * u2's only follower is u3, so a follow from me1 brings u2's count to 2 and my following count to
 * 1.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaPeople.ME;
import static com.solvavel.navra_bayko_jokes.KattaPeople.idle;
import static com.solvavel.navra_bayko_jokes.KattaPeople.list;
import static com.solvavel.navra_bayko_jokes.KattaPeople.profile;
import static com.solvavel.navra_bayko_jokes.KattaPeople.read;
import static com.solvavel.navra_bayko_jokes.KattaPeople.row;
import static com.solvavel.navra_bayko_jokes.KattaPeople.start;
import static com.solvavel.navra_bayko_jokes.KattaPeople.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KattaFollowTest {

    @Before
    public void seed() {
        // Resets singletons and rewrites the whole tree, so follows made in one test never reach
        // the next.
        KattaPeople.seed();
    }

    /**
     * The profile header is the recycler child holding the post count view; row() lays out the
     * list first, so this works right after start.
     */
    private static View header(Activity profile) {
        return row(list(profile.getWindow().getDecorView()), null);
    }

    @Test
    public void followFromAFeedRowWritesBothSidesAndTheCountsMeet() {
        KattaHomeActivity home = start(KattaHomeActivity.class, new Intent());
        // Picks the follow button of the first laid-out feed row whose author name is u2's seeded
        // name; it reads follow because me1 does not follow u2 in the seed.
        View follow = row(list(home.findViewById(android.R.id.content)), "Ravi").findViewById(R.id.follow_user);
        assertEquals(home.getString(R.string.follow), ((TextView) follow).getText().toString());
        follow.performClick();
        idle();

        assertEquals(home.getString(R.string.following), ((TextView) follow).getText().toString());
        assertEquals(true, read("marathi_jokes_db/people/me1/following/u2"));
        assertEquals(true, read("marathi_jokes_db/followers/u2/me1"));
        // u2 starts with u3 as its only follower, so 2 means me1 was added once; on another user's
        // profile the header button shows the following label.
        View ravi = header(profile("u2", "Ravi"));
        assertEquals("2", text(ravi, R.id.follower_no));
        assertEquals(home.getString(R.string.following), text(ravi, R.id.btn_edit_profile));
        assertEquals("1", text(header(profile(ME, "Meera")), R.id.following_no));
    }

    @Test
    public void followAndUnfollowFromACategoryListWriteBothSides() {
        // Both seeded posts carry the category 'cat', the extra this list is opened with.
        KattaCategoryWiseListActivity category = start(KattaCategoryWiseListActivity.class, new Intent().putExtra("subcat", "cat"));
        ListView posts = (ListView) category.findViewById(R.id.list_view);
        View follow = null;
        // Walks adapter rows by index and ends at the first one authored by u2.
        for (int i = 0; follow == null; i++) {
            View row = posts.getAdapter().getView(i, null, posts);
            follow = "Ravi".equals(text(row, R.id.user_name)) ? row.findViewById(R.id.follow_user) : null;
        }
        follow.performClick();
        idle();
        assertEquals(true, read("marathi_jokes_db/people/me1/following/u2"));
        assertEquals(true, read("marathi_jokes_db/followers/u2/me1"));
        assertEquals("2", text(header(profile("u2", "Ravi")), R.id.follower_no));

        follow.performClick();
        idle();
        assertNull(read("marathi_jokes_db/people/me1/following/u2"));
        assertNull(read("marathi_jokes_db/followers/u2/me1"));
    }

    @Test
    public void theHeaderButtonOnAnotherProfileFollowsAndUnfollows() {
        KattaUserProfileActivity ravi = profile("u2", "Ravi");
        View button = header(ravi).findViewById(R.id.btn_edit_profile);
        button.performClick();
        idle();
        assertEquals(ravi.getString(R.string.following), ((TextView) button).getText().toString());
        assertEquals(true, read("marathi_jokes_db/followers/u2/me1"));

        button.performClick();
        idle();
        assertEquals(ravi.getString(R.string.follow), ((TextView) button).getText().toString());
        assertNull(read("marathi_jokes_db/people/me1/following/u2"));
        assertNull(read("marathi_jokes_db/followers/u2/me1"));
        // Unfollowing removes only me1's entry; u3's seeded follow of u2 must survive.
        assertTrue(read("marathi_jokes_db/followers/u2/u3") != null);
    }

    @Test
    public void aHeaderBoundAgainListsEachFollowerOnce() throws Exception {
        KattaUserProfileActivity ravi = profile("u2", "Ravi");
        RecyclerView posts = list(ravi.getWindow().getDecorView());
        header(ravi);
        idle();
        // Listener count after the first bind; binding the header twice more must leave it
        // unchanged.
        int listeners = KattaSeed.listeners();
        for (int i = 0; i < 2; i++) {
            // Makes the adapter rebind every row, the header included, without recreating the
            // activity.
            posts.getAdapter().notifyDataSetChanged();
            header(ravi);
            idle();
        }
        assertEquals(listeners, KattaSeed.listeners());
        // The follower count opens a list whose follow extra must hold u3 exactly once, so
        // repeated binds add no duplicates.
        header(ravi).findViewById(R.id.follower_no).performClick();
        Intent followers = shadowOf(ravi).getNextStartedActivity();
        assertEquals(Collections.singletonList("u3"), followers.getStringArrayListExtra("follow"));
    }
}
