/*
 * Robolectric tests that drive the feed, full-post and category screens through the KattaSeed
 * helpers, then check what the app wrote to the database or queued as notification requests. Each
 * test starts from signIn, which swaps the app's request queue so notifications are only recorded
 * as URLs, and notified(...) counts them per endpoint. Posts and shares are written straight to
 * the database before the screen under test is started. Every tap goes through click(), which
 * idles the main looper, so listener callbacks and writes have finished before the assertions read
 * them.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.fragment.KattaCatFragment_Like;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The rules J31-J35 rest on: share milestones, bookmark toggling, own posts, the mended slips. */
@RunWith(RobolectricTestRunner.class)
public class KattaPostRulesTest {

    @Before
    public void setUp() throws Exception {
        // Must run before every test: the notified list and the controllers map in KattaSeed are
        // static, and only signIn clears them, so notification counts stay per test.
        signIn();
    }

    private static void share(KattaFullPostActivity full) {
        click(full.findViewById(android.R.id.content), R.id.post_share);
        // Advances the main looper clock by four seconds, so tasks the share handler schedules up
        // to that far ahead run before the caller counts notifications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The author hears of shares 1, 2 and 3 (counted from the shares, not the likes), never of my own. */
    @Test
    public void shareNotificationsGoToOtherAuthorsAtShareMilestones() {
        // Their post is pushed first and mine second; feed positions count from the oldest post,
        // so position 0 is theirs and position 1 is mine.
        String theirs = textPost(OTHER);
        textPost(ME);
        // Five likes on their post make any milestone counted from likes differ from one counted
        // from shares, so the expected counts below prove the share count decides.
        Map<String, Object> likes = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            likes.put("liker" + i, 1L);
        }
        ref("likes/" + theirs).setValue(likes);
        KattaHomeActivity feed = feed();

        KattaFullPostActivity full = openFullPost(feed, 0);
        for (int shares = 1; shares <= 4; shares++) {
            share(full);
            // Traced: shares 1, 2 and 3 expect 1, 2 and 3 notifications; share 4 expects min(4, 3)
            // = 3, so no request is queued for the fourth share.
            assertEquals(Math.min(shares, 3), notified("postshare"));
        }
        // The on-screen counter still shows all four shares, even though only three were notified.
        assertEquals("4", text(full, R.id.share_cnt));

        share(openFullPost(feed, 1));
        // Sharing my own post at position 1 leaves the total at 3, so the author is never told of
        // shares they made themselves.
        assertEquals(3, notified("postshare"));
    }

    private static KattaCategoryWiseListActivity category() {
        // The "subcat" extra is the same value that KattaSeed.post stores as main_cat for every
        // seeded post, so all seeded posts belong to this list.
        return start(KattaCategoryWiseListActivity.class, new Intent().putExtra("subcat", "मित्र"));
    }

    /** Category rows (viral first) count and share from their own post, and a row bound again follows one post. */
    @Test
    public void categoryRowsCountAndShareTheirOwnPosts() throws Exception {
        String theirs = textPost(OTHER);
        // A second post by the same author gets one share and the first gets four, so the viral
        // list is expected to show the four-share post first and the one-share post second.
        ref("share/" + textPost(OTHER)).push().setValue(true);
        for (int i = 0; i < 4; i++) {
            ref("share/" + theirs).push().setValue(true);
        }
        KattaCategoryWiseListActivity category = category();
        ListView viral = null;
        for (Fragment f : category.getSupportFragmentManager().getFragments()) {
            // Keeps the list of the last KattaCatFragment_Like found; other fragments leave viral
            // unchanged, and if none is found viral stays null and the next line throws.
            viral = f instanceof KattaCatFragment_Like ? (ListView) f.getView().findViewById(R.id.list_view) : viral;
        }
        Adapter adapter = viral.getAdapter();
        // Passing a null convertView inflates fresh rows; idle() afterwards lets each row's
        // share-count read finish before its text is checked.
        View[] rows = {adapter.getView(0, null, viral), adapter.getView(1, null, viral)};
        idle();
        assertEquals("4", text(rows[0], R.id.share_cnt));
        assertEquals("1", text(rows[1], R.id.share_cnt));

        // Binding the rows again with themselves as convertView must add no lasting database
        // listener, so the count from before and after must match and each recycled row follows
        // only one post.
        int listeners = listeners();
        adapter.getView(0, rows[0], viral);
        adapter.getView(1, rows[1], viral);
        idle();
        assertEquals(listeners, listeners());

        // the fifth share of their post is no milestone
        click(rows[0], R.id.post_share);
        // No earlier request was queued either, because the shares above were written straight to
        // the database rather than through the app.
        assertEquals(0, notified("postshare"));
    }

    private static int star(KattaHomeActivity feed) {
        // Reads the drawable resource the bookmark button's background was created from, so the
        // test can compare it with the on and off star resources.
        return shadowOf(row(feed, 0).findViewById(R.id.post_bookmark).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theRowStarTogglesTheBookmark() {
        String id = textPost(OTHER);
        KattaHomeActivity feed = feed();
        KattaDatabaseAccess db = KattaDatabaseAccess.getInstance(feed);

        // The first tap saves the post in the local bookmark store and switches to the filled
        // star; the second tap removes it, shows the empty star and raises a toast.
        click(row(feed, 0), R.id.post_bookmark);
        assertNotNull(db.getBookMarkedPost(id));
        assertEquals(R.drawable.katta_btn_star_big_on, star(feed));

        click(row(feed, 0), R.id.post_bookmark);
        assertNull(db.getBookMarkedPost(id));
        assertEquals(R.drawable.katta_btn_star_big_off, star(feed));
        // The expected toast text ends in two spaces, and the comparison is exact.
        assertEquals("बुकमार्क मधून काढले  ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyMyPostsOfferDelete() {
        textPost(OTHER);
        textPost(ME);
        KattaHomeActivity feed = feed();

        // My post is the second one pushed, so row 0 is theirs. It hides delete and offers follow
        // instead, while row 1 (mine) shows delete.
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.follow_user).getVisibility());
        assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.delete).getVisibility());
        // In the full post the delete button of a post by someone else is INVISIBLE, not GONE, and
        // the assertion tells the two apart.
        assertEquals(View.INVISIBLE, openFullPost(feed, 0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, openFullPost(feed, 1).findViewById(R.id.delete).getVisibility());
    }

    /**
     * The full post caches its image under the storage name, shares that file (so do the
     * feed and category rows, as a file URI), and hands its author on.
     */
    @Test
    public void theFullPostSavesTheImageByItsStorageNameAndOpensTheAuthor() throws Exception {
        // A 4x4 PNG is written under the files directory, at a path ending in
        // marathi_jokes/post_pic9.jpeg. Only the names matter below, so the PNG bytes behind a
        // .jpeg name make no difference.
        File object = new File(FirebaseApplication.getInstance().getFilesDir(),
                "firebase-storage/sample-bucket.example/marathi_jokes/post_pic9.jpeg");
        object.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(object)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image URL is the file URI, image_name "post_pic9.jpeg" names the saved copy, and the
        // video link is the string "null" with text "no text".
        post(OTHER, Uri.fromFile(object).toString(), "post_pic9.jpeg", "null", "no text");
        KattaHomeActivity feed = feed();
        click(row(feed, 0), R.id.full_img);
        KattaFullPostActivity full = next(feed, KattaFullPostActivity.class);

        // The saved copy is named after image_name under "Marathi Jokes" on external storage, not
        // after the path in the image URL.
        File saved = new File(Environment.getExternalStorageDirectory(), "Marathi Jokes/post_pic9.jpeg");
        assertTrue(saved.exists());
        click(full.findViewById(android.R.id.content), R.id.post_share);
        // The share intent's EXTRA_STREAM must be a file URI whose path is the saved copy.
        Uri stream = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        assertEquals(saved.getPath(), stream.getPath());
        // The feed row and the first category row must share the very same file URI as the full
        // post.
        click(row(feed, 0), R.id.post_share);
        assertEquals(Uri.fromFile(saved), shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        KattaCategoryWiseListActivity category = category();
        ListView list = category.findViewById(R.id.list_view);
        click(list.getAdapter().getView(0, null, list), R.id.post_share);
        assertEquals(Uri.fromFile(saved), shadowOf(category).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        click(full.findViewById(android.R.id.content), R.id.user_name);
        KattaUserProfileActivity profile = next(full, KattaUserProfileActivity.class);
        // The author extra is JSON, and it must carry the post author's user_id "u2".
        assertTrue(profile.getIntent().getStringExtra("author").contains("\"user_id\":\"u2\""));
    }
}
