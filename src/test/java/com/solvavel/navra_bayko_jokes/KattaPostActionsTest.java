/*
 * Exercises the comment, like, share, video, bookmark and delete buttons of post rows after
 * signIn(). Test data is written through ref() and the KattaSeed post helpers before the screen
 * opens. Each assertion fetches row(feed, 0) again rather than keeping the view from before the
 * click. read() brings database paths back, and next() launches a screen that a click started.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaSeed.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.KattaVideoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** J30-J35 through the buttons of a post row in the feed (and of the bookmarks list). */
@RunWith(RobolectricTestRunner.class)
public class KattaPostActionsTest {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /** J30, comments screen */
    @Test
    public void theCommentsScreenPostsMyCommentAndNotifiesTheAuthor() throws Exception {
        String id = textPost(OTHER);
        KattaHomeActivity feed = feed();
        click(row(feed, 0), R.id.post_comment);
        // Launches the comments screen that the row's comment button started.
        KattaCommentsActivity comments = next(feed, KattaCommentsActivity.class);

        ((EditText) comments.findViewById(R.id.editText)).setText("ha ha");
        click(comments.findViewById(android.R.id.content), R.id.send_comment);

        Map<?, ?> comment = (Map<?, ?>) ((Map<?, ?>) read("comments/" + id)).values().iterator().next();
        assertEquals("ha ha", comment.get("text"));
        assertEquals(ME, ((Map<?, ?>) comment.get("author")).get("user_id"));
        assertTrue(comment.get("timestamp") instanceof Long);
        ListView list = comments.findViewById(R.id.comment_list);
        // Here the new comment is at position 0, since it is the only item this screen's list
        // shows.
        assertEquals("ha ha", text(list.getAdapter().getView(0, null, list), R.id.comment_text));
        // Exactly one comment notification must be recorded, sent to the comment endpoint.
        assertEquals(1, notified("comment"));
        assertTrue(notified.contains("https://api.example/apps/cross_promotion/mjokes/notification/comment"));
        // The feed row's comment count follows the new comment while the feed sits behind.
        assertEquals("1", text(row(feed, 0), R.id.post_num_comments));

        int listening = listeners();
        destroy(comments);
        // Destroying the comments screen must release exactly one database listener.
        assertEquals(listening - 1, listeners());
    }

    /** J31, feed row */
    @Test
    public void theRowHeartLikesAndUnlikes() {
        String id = textPost(OTHER);
        KattaHomeActivity feed = feed();

        click(row(feed, 0), R.id.post_like);
        assertTrue(read("likes/" + id + "/" + ME) instanceof Long);
        assertEquals("1", text(row(feed, 0), R.id.post_num_likes));

        click(row(feed, 0), R.id.post_like);
        // With no other likes, removing mine leaves the post's likes node empty, and an empty node
        // reads back as null.
        assertNull(read("likes/" + id));
        assertEquals("0", text(row(feed, 0), R.id.post_num_likes));
    }

    /** J32, feed row */
    @Test
    public void theRowShareSendsTheTextAndCountsIt() {
        String id = textPost(OTHER);
        KattaHomeActivity feed = feed();

        click(row(feed, 0), R.id.post_share);
        Intent share = shadowOf(feed).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("a joke by u2\n"));

        // Four seconds on the main looper clock passes the share-count delay, after which one
        // share entry is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ((Map<?, ?>) read("share/" + id)).size());
        assertEquals("1", text(row(feed, 0), R.id.share_cnt));
    }

    /** J33 */
    @Test
    public void theVideoDownloadsFromStorageThenPlays() throws Exception {
        // Three known bytes placed under the app's files directory; the download must deliver
        // exactly these bytes.
        File object = new File(FirebaseApplication.getInstance().getFilesDir(),
                "firebase-storage/sample-bucket.example/marathi_jokes/post_pic7");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), new byte[]{1, 2, 3});
        post(OTHER, "file:///thumb.jpeg", "post_pic7", object.toURI().toString(), "no text");
        KattaHomeActivity feed = feed();

        // First click: the video is not yet on external storage, so it is downloaded to Marathi
        // Jokes/post_pic7.mp4 with the same bytes.
        click(row(feed, 0), R.id.play_download_btn);
        File video = new File(Environment.getExternalStorageDirectory(), "Marathi Jokes/post_pic7.mp4");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));

        // Second click: the file now exists, so a video dialog tagged "dialog" plays that local
        // path.
        click(row(feed, 0), R.id.play_download_btn);
        KattaVideoDialog dialog = (KattaVideoDialog) feed.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("post_pic7", dialog.getArguments().getString("uri"));
        VideoView player = dialog.getView().findViewById(R.id.video_view);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());

        // Removing the local copy and clicking in a category list downloads again there, and the
        // latest dialog must be closed afterwards.
        video.delete();
        KattaCategoryWiseListActivity category = Robolectric.buildActivity(KattaCategoryWiseListActivity.class,
                new Intent().putExtra("subcat", "मित्र")).setup().get();
        idle();
        ListView list = category.findViewById(R.id.list_view);
        click(list.getAdapter().getView(0, null, list), R.id.play_download_btn);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // gone from storage: the download's dialog closes and a toast says so
        video.delete();
        object.delete();
        click(list.getAdapter().getView(0, null, list), R.id.play_download_btn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(category.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    /** J34 */
    @Test
    public void aBookmarkedPostIsListedInBookmarksUntilUnbookmarked() {
        String id = textPost(OTHER);
        KattaHomeActivity feed = feed();
        KattaDatabaseAccess db = KattaDatabaseAccess.getInstance(feed);

        // Bookmarking stores the post in the local database and shows a toast.
        click(row(feed, 0), R.id.post_bookmark);
        assertEquals("a joke by u2", db.getBookMarkedPost(id).getText());
        assertEquals("बुकमार्क मध्ये जोडले  ", ShadowToast.getTextOfLatestToast());

        click(feed.findViewById(android.R.id.content), R.id.bookmarks);
        KattaBookMarkActivity bookmarks = next(feed, KattaBookMarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        View bookmarked = list.getAdapter().getView(0, null, list);
        assertEquals("a joke by u2", text(bookmarked, R.id.post_text));

        // Unbookmarking from the bookmarks list removes the local entry, and reopening the screen
        // with none left shows the empty-bookmarks toast.
        click(bookmarked, R.id.post_bookmark);
        assertNull(db.getBookMarkedPost(id));
        click(feed.findViewById(android.R.id.content), R.id.bookmarks);
        next(feed, KattaBookMarkActivity.class);
        assertEquals(bookmarks.getString(R.string.nobookmarks), ShadowToast.getTextOfLatestToast());
    }

    /** J35 */
    @Test
    public void deletingMyPostRemovesItEverywhereAfterTheConfirm() {
        // My text post gets a like, a comment and a share that the delete must clear; a second
        // post of mine and one by another user remain.
        String id = textPost(ME);
        ref("likes/" + id + "/u3").setValue(1L);
        ref("comments/" + id).push().setValue("c");
        ref("share/" + id).push().setValue(true);
        post(ME, "no image", "abc.png", "null", "friends");
        textPost(OTHER);
        KattaHomeActivity feed = feed();
        ((RecyclerView) feed.findViewById(R.id.postRecyclerView)).scrollToPosition(0);
        idle();

        click(row(feed, 0), R.id.delete);
        // Nothing is removed until the confirm dialog's positive button is pressed.
        assertNotNull(read("posts/" + id));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Each node keyed by the post id, my people/<me>/posts entry included, must be gone.
        for (String node : new String[]{"posts/", "people/" + ME + "/posts/", "likes/", "comments/", "share/"}) {
            assertNull(node, read(node + id));
        }
        assertEquals(feed.getString(R.string.post_deleted_successfully), ShadowToast.getTextOfLatestToast());
        // Three posts minus the deleted one leave two adapter items.
        assertEquals(2, ((RecyclerView) feed.findViewById(R.id.postRecyclerView)).getAdapter().getItemCount());
        // the rows left act on their own posts
        KattaFullPostActivity full = openFullPost(feed, 0);
        assertEquals("friends", text(full, R.id.post_text));
        assertEquals(View.VISIBLE, full.findViewById(R.id.delete).getVisibility());
    }
}
