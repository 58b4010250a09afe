/*
 * Opens a post in full from the first feed row and checks what it shows, and how its comment, like
 * and share buttons write to the database. signIn() prepares the user for each test. Test data is
 * added through ref() before the feed opens, and read() fetches a path back for the assertions.
 * The post is textPost(OTHER), which the assertions expect to carry u2's text, name and status.
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** J29-J32 in the full post, opened from a feed row. */
@RunWith(RobolectricTestRunner.class)
public class KattaFullPostTest {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /**
     * Pushes one comment under comments/<postId> with a fixed timestamp and an author map built
     * from the uid alone. push() keys are time-ordered, so comments added in sequence keep that
     * order in the list.
     */
    static void comment(String postId, String uid, String text) {
        Map<String, Object> author = new HashMap<>();
        author.put("user_name", "name of " + uid);
        author.put("profile_pic", "no image");
        author.put("user_id", uid);
        author.put("status", "");
        Map<String, Object> comment = new HashMap<>();
        comment.put("author", author);
        comment.put("text", text);
        comment.put("timestamp", 1500000000000L);
        ref("comments/" + postId).push().setValue(comment);
    }

    /** J29 */
    @Test
    public void aRowOpensThePostWithItsAuthorCountsAndComments() throws Exception {
        String id = textPost(OTHER);
        comment(id, "u3", "first");
        comment(id, "u4", "second");
        // One like from u3 and one share entry, so each of those counts below reads 1.
        ref("likes/" + id + "/u3").setValue(1L);
        ref("share/" + id).push().setValue(true);

        KattaFullPostActivity full = openFullPost(feed(), 0);

        assertEquals("a joke by u2", text(full, R.id.post_text));
        assertEquals("Ram", text(full, R.id.user_name));
        assertEquals("status of u2", text(full, R.id.user_status));
        assertEquals("मित्र", text(full, R.id.toolbar_text));
        assertEquals("1", text(full, R.id.post_num_likes));
        assertEquals("2", text(full, R.id.post_num_comments));
        assertEquals("1", text(full, R.id.share_cnt));
        ListView list = full.findViewById(R.id.comment_list);
        // Two comments give three items: the list holds one item ahead of the comments, so the
        // second comment sits at position 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("second", text(list.getAdapter().getView(2, null, list), R.id.comment_text));
        assertEquals("name of u4", text(list.getAdapter().getView(2, null, list), R.id.comment_user_name));

        // Destroying the full post must release exactly four database listeners.
        int listening = listeners();
        destroy(full);
        assertEquals(listening - 4, listeners());
    }

    /** J30, inline */
    @Test
    public void aCommentLandsUnderThePostWithMeAndTheServerTime() {
        String id = textPost(OTHER);
        KattaFullPostActivity full = openFullPost(feed(), 0);

        ((EditText) full.findViewById(R.id.editText)).setText("so funny");
        click(full.findViewById(android.R.id.content), R.id.send_comment);

        // The comments node maps push keys to comments; exactly one must exist after a single
        // send.
        Map<?, ?> comments = (Map<?, ?>) read("comments/" + id);
        assertEquals(1, comments.size());
        Map<?, ?> comment = (Map<?, ?>) comments.values().iterator().next();
        assertEquals("so funny", comment.get("text"));
        assertEquals(ME, ((Map<?, ?>) comment.get("author")).get("user_id"));
        assertEquals("Me", ((Map<?, ?>) comment.get("author")).get("user_name"));
        assertTrue(comment.get("timestamp") instanceof Long);
        assertEquals("1", text(full, R.id.post_num_comments));
        ListView list = full.findViewById(R.id.comment_list);
        // The new comment sits at position 1, after the leading item, and the input box must be
        // empty once it is sent.
        assertEquals("so funny", text(list.getAdapter().getView(1, null, list), R.id.comment_text));
        assertEquals("", text(full, R.id.editText));
    }

    /** J31 */
    @Test
    public void likeThenUnlikeWritesAndRemovesMyLike() {
        String id = textPost(OTHER);
        // u3's earlier like makes the counts go 1, 2, 1 and shows that unliking keeps other users'
        // likes.
        ref("likes/" + id + "/u3").setValue(1L);
        KattaFullPostActivity full = openFullPost(feed(), 0);
        View content = full.findViewById(android.R.id.content);

        click(content, R.id.post_like);
        assertTrue(read("likes/" + id + "/" + ME) instanceof Long);
        assertEquals("2", text(full, R.id.post_num_likes));

        click(content, R.id.post_like);
        assertNull(read("likes/" + id + "/" + ME));
        // Only my key is removed; the likes node still holds u3's single entry.
        assertEquals(1, ((Map<?, ?>) read("likes/" + id)).size());
        assertEquals("1", text(full, R.id.post_num_likes));
    }

    /** J32 */
    @Test
    public void aShareOpensWhatsappAndIsCountedThreeSecondsLater() {
        String id = textPost(OTHER);
        KattaFullPostActivity full = openFullPost(feed(), 0);

        click(full.findViewById(android.R.id.content), R.id.post_share);
        // The share intent carries the post text followed by a newline, and nothing is counted
        // yet.
        Intent share = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("a joke by u2\n"));
        assertNull(read("share/" + id));

        // Advancing the main looper clock four seconds passes the three-second delay; after it
        // exactly one true entry exists and the count shows 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Collections.singletonList(true), new ArrayList<>(((Map<?, ?>) read("share/" + id)).values()));
        assertEquals("1", text(full, R.id.share_cnt));
    }
}
