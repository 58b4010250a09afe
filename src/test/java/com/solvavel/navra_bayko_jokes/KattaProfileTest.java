/*
 * Robolectric tests for the profile screens, driven through the KattaPeople helpers.
 * KattaPeople.seed runs before each test and writes the people, posts and follow links whose
 * counts the assertions expect. Profiles are reached from a feed author name, the my-profile tab,
 * a full post and the follower and following lists. In each profile list, row(posts, null) takes
 * the header, and row(posts, name) takes a post row by its author's name or null when there is
 * none. Going by the counts asserted, Sita follows Ravi and Ravi follows Meera.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaPeople.list;
import static com.solvavel.navra_bayko_jokes.KattaPeople.next;
import static com.solvavel.navra_bayko_jokes.KattaPeople.row;
import static com.solvavel.navra_bayko_jokes.KattaPeople.start;
import static com.solvavel.navra_bayko_jokes.KattaPeople.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvavel.navra_bayko_jokes.dialogs.KattaProfilePictureDialog;
import com.solvavel.navra_bayko_jokes.fragment.KattaMyProfileFragmnent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KattaProfileTest {

    @Before
    public void seed() {
        KattaPeople.seed();
    }

    @Test
    public void authorNameInTheFeedOpensTheProfileWithCountsAndOnlyTheirPosts() {
        KattaHomeActivity home = start(KattaHomeActivity.class, new Intent());
        // Finds Ravi's row in the home feed and taps his name to open his profile.
        row(list(home.findViewById(android.R.id.content)), "Ravi").findViewById(R.id.user_name).performClick();

        Activity profile = next(home);
        assertTrue(profile instanceof KattaUserProfileActivity);
        RecyclerView posts = list(profile.getWindow().getDecorView());
        View header = row(posts, null);
        assertEquals("Ravi", text(header, R.id.user_name));
        assertEquals("1", text(header, R.id.post_no));
        assertEquals("1", text(header, R.id.follower_no));
        assertEquals("1", text(header, R.id.following_no));
        // On someone else's profile the header button reads "follow"; on my own it reads "edit
        // profile".
        assertEquals(profile.getString(R.string.follow), text(header, R.id.btn_edit_profile));
        assertNotNull(row(posts, "Ravi"));
        // Meera's post must be missing, so the profile lists only the shown user's posts.
        assertNull(row(posts, "Meera"));
    }

    @Test
    public void myProfileTabShowsMyHeaderWithTheEditButtonAndOnlyMyPosts() {
        KattaHomeActivity home = start(KattaHomeActivity.class, new Intent());
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        KattaPeople.idle();
        RecyclerView posts = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The last KattaMyProfileFragmnent found supplies the list; if none is found posts
            // stays null and the next lookup fails.
            if (f instanceof KattaMyProfileFragmnent) {
                posts = list(f.getView());
            }
        }
        View header = row(posts, null);
        assertEquals("Meera", text(header, R.id.user_name));
        assertEquals("Meera status", text(header, R.id.user_status));
        assertEquals("1", text(header, R.id.post_no));
        assertEquals("1", text(header, R.id.follower_no));
        // Meera follows nobody, while Ravi's following count of 1 is her, so her follower count is
        // 1.
        assertEquals("0", text(header, R.id.following_no));
        assertEquals(home.getString(R.string.edit_profile), text(header, R.id.btn_edit_profile));
        assertNotNull(row(posts, "Meera"));
        assertNull(row(posts, "Ravi"));
    }

    @Test
    public void authorNameInAFullPostOpensTheProfile() {
        // This timestamp is the string "1000", where the push test uses a number.
        String post = "{\"postId\":\"p1\",\"text\":\"Ravi joke\",\"image\":\"no image\",\"image_name\":\"abc.png\","
                + "\"main_cat\":\"cat\",\"timestamp\":\"1000\",\"video_link\":\"null\",\"image_caption\":\"no text\"}";
        KattaFullPostActivity full = start(KattaFullPostActivity.class, new Intent()
                .putExtra("author", KattaPeople.author("u2", "Ravi").replace('\'', '"')).putExtra("post", post).putExtra("position", 0));
        full.findViewById(R.id.user_name).performClick();

        Activity profile = next(full);
        assertTrue(profile instanceof KattaUserProfileActivity);
        assertEquals("Ravi", text(row(list(profile.getWindow().getDecorView()), null), R.id.user_name));
    }

    @Test
    public void headerPictureShowsEnlarged() {
        KattaUserProfileActivity profile = KattaPeople.profile("u2", "Ravi");
        row(list(profile.getWindow().getDecorView()), null).findViewById(R.id.profile_pic).performClick();
        KattaPeople.idle();

        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof KattaProfilePictureDialog);
        assertTrue(dialog.getDialog().isShowing());
        ImageView picture = (ImageView) dialog.getView().findViewById(R.id.profile_picture);
        assertNotNull(picture.getDrawable());
        // The enlarged picture is 320 dp tall in pixels at the display density; e.g. density 1.5
        // gives Math.round(480.0) = 480.
        assertEquals(Math.round(320 * profile.getResources().getDisplayMetrics().density), picture.getHeight());
    }

    @Test
    public void headerCountsOpenTheFollowerAndFollowingListsWhoseRowsOpenProfiles() {
        KattaUserProfileActivity profile = KattaPeople.profile("u2", "Ravi");
        View header = row(list(profile.getWindow().getDecorView()), null);

        header.findViewById(R.id.follower_no).performClick();
        Activity followers = next(profile);
        assertEquals(profile.getString(R.string.followers), text(followers.findViewById(R.id.toolbar), R.id.toolbar_text));
        ListView names = (ListView) followers.findViewById(R.id.list_view);
        // Ravi has one follower, Sita; tapping her row opens a profile whose header shows her
        // name.
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("Sita", text(names.getAdapter().getView(0, null, names), R.id.follow_user_name));
        names.performItemClick(null, 0, 0);
        assertEquals("Sita", text(row(list(next(followers).getWindow().getDecorView()), null), R.id.user_name));

        // The same header is reused because the profile activity stays open behind the follower
        // list.
        header.findViewById(R.id.following_no).performClick();
        Activity following = next(profile);
        assertEquals(profile.getString(R.string.following), text(following.findViewById(R.id.toolbar), R.id.toolbar_text));
        names = (ListView) following.findViewById(R.id.list_view);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("Meera", text(names.getAdapter().getView(0, null, names), R.id.follow_user_name));
    }
}
