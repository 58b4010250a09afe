/*
 * Robolectric tests for the post composer. Each test builds KattaAddPostAcivity, types text, can
 * play the image or GIF picker result, then picks a category, its first sub-category and "add" in
 * the dialog. newPost reads the whole post node afterwards, finds the single new key and checks
 * the author's people entry for it. A test that posts twice therefore passes the snapshot taken
 * before the second post. setUp resets singletons and stores the signed-in author "me" before any
 * activity is built.
 */
package com.solvavel.navra_bayko_jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

/** J28: write a post in a category; its sentinels per kind, and the adult category's refusal. */
@RunWith(RobolectricTestRunner.class)
public class KattaPostingTest {
    /**
     * Item positions in the composer's category grid, passed to performItemClick by postIn.
     */
    private static final int FAMILY = 0;
    private static final int FRIENDS = 1;
    private static final int ADULT = 2;
    /**
     * Used for the shared preferences, the cache directory of picked files and the refusal string.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before the preference write, so no singleton from an earlier test keeps another
        // user.
        Singletons.reset();
        new SharedPreferenceManager(app).setString("user_data",
                new Gson().toJson(new KattaAuthor("Me", "no image", "me", "hi", "", "me@example.com", "")));
    }

    private static KattaAddPostAcivity composer(String text) {
        // setup() takes the activity through create, start and resume, so the post_text view
        // exists before text is set.
        KattaAddPostAcivity activity = Robolectric.buildActivity(KattaAddPostAcivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.post_text)).setText(text);
        return activity;
    }

    /** Taps a media button and plays the picker choosing a small picture file. */
    private void pick(Activity activity, int button) throws IOException {
        // The file name carries the button id, so an image pick and a GIF pick write different
        // files.
        File file = new File(app.getCacheDir(), "pick" + button + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The click must start an activity for result; if it starts nothing,
        // getNextStartedActivityForResult returns null and reading .intent throws.
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Feeds RESULT_OK with the file URI as data back to the activity, as if the user had
        // chosen that file.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** The dialog's heading at the last postIn, read before "add" closes it. */
    private static String heading;

    /** Taps the category, then its first sub-category in the dialog, then "add". */
    private static DialogFragment postIn(Activity activity, int category) {
        ((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, category, 0);
        // Without executePendingTransactions, the dialog shown by the click is not yet added, and
        // findFragmentByTag would return null.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // Read before "add" is tapped, since tapping it may close the dialog and its views.
        heading = ((TextView) dialog.getView().findViewById(R.id.main_cat)).getText().toString();
        ((GridView) dialog.getView().findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        dialog.getView().findViewById(R.id.btn_add_post).performClick();
        // Lets the database writes and the activity's finish run before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The one post stored since the last call, checked to be listed under its author too. */
    private static Map<?, ?> newPost(Map<?, ?> before) {
        Map<?, ?> posts = (Map<?, ?>) KattaSignInTest.read(KattaFirebaseLinks.getPostRef());
        // With no earlier snapshot exactly one post must exist; otherwise the count must be one
        // more than in the snapshot.
        assertEquals((before == null ? 0 : before.size()) + 1, posts.size());
        for (Object key : posts.keySet()) {
            // The first key missing from the snapshot is the new post; its author index
            // people/me/posts/<key> must hold true.
            if (before == null || !before.containsKey(key)) {
                assertEquals(true, KattaSignInTest.read(KattaFirebaseLinks.getPeopleRef().child("me/posts/" + key)));
                return (Map<?, ?>) posts.get(key);
            }
        }
        // Reached only if the count grew but every key was already in the snapshot.
        throw new AssertionError();
    }

    private static boolean stored(Object url) {
        // The stored URL must be a URI string naming an existing file; File(URI) throws for a URI
        // that is not a file URI.
        return new File(URI.create((String) url)).isFile();
    }

    @Test
    public void textPostLandsInItsCategoryWithItsAuthor() {
        KattaAddPostAcivity activity = composer("Hello");
        postIn(activity, FAMILY);
        // Position FAMILY must open the dialog headed "नवरा बायको", and that heading is stored as
        // the post's main_cat.
        assertEquals("नवरा बायको", heading);

        Map<?, ?> post = newPost(null);
        assertEquals("Hello", post.get("text"));
        assertEquals("नवरा बायको", post.get("main_cat"));
        // A text post carries the sentinel values "no image", "abc.png", the string "null" and "no
        // text", not empty fields.
        assertEquals("no image", post.get("image"));
        assertEquals("abc.png", post.get("image_name"));
        assertEquals("null", post.get("video_link"));
        assertEquals("no text", post.get("image_caption"));
        assertTrue(post.get("timestamp") instanceof Long);
        Map<?, ?> author = (Map<?, ?>) post.get("author");
        assertEquals("me", author.get("user_id"));
        assertEquals("Me", author.get("user_name"));
        assertEquals("hi", author.get("status"));
        assertEquals("no image", author.get("profile_pic"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageAndGifPostsStoreTheirFilesWithTheirSentinels() throws IOException {
        KattaAddPostAcivity activity = composer("Look");
        pick(activity, R.id.pick_image);
        postIn(activity, FRIENDS);
        Map<?, ?> image = newPost(null);
        // With a picture, the typed text becomes the caption and the text field holds the "no
        // text" sentinel.
        assertEquals("no text", image.get("text"));
        assertEquals("Look", image.get("image_caption"));
        assertEquals("मित्र", image.get("main_cat"));
        assertEquals("null", image.get("video_link"));
        // Picture names are post_pic, digits, then .jpeg, e.g. "post_pic123.jpeg".
        assertTrue(((String) image.get("image_name")).matches("post_pic\\d+\\.jpeg"));
        assertTrue(stored(image.get("image")));

        // The snapshot taken before the GIF post lets newPost pick out the second post.
        Map<?, ?> before = (Map<?, ?>) KattaSignInTest.read(KattaFirebaseLinks.getPostRef());
        // Empty text, so the GIF post's caption falls back to "no text".
        activity = composer("");
        pick(activity, R.id.pick_gif);
        postIn(activity, FRIENDS);
        Map<?, ?> gif = newPost(before);
        assertEquals("no text", gif.get("image_caption"));
        // GIF names have no extension, unlike picture names.
        assertTrue(((String) gif.get("image_name")).matches("post_pic\\d+"));
        assertTrue(stored(gif.get("video_link")));
        assertTrue(stored(gif.get("image")));
        // A GIF stores two distinct files: the animation under video_link and a still under image.
        assertNotEquals(gif.get("image"), gif.get("video_link"));
    }

    @Test
    public void picturesAndGifsAreRefusedInTheAdultCategory() throws IOException {
        // The loop runs once for the picture button and once for the GIF button, and both must be
        // refused the same way.
        String refusal = app.getString(R.string.eighteen_plus_text);
        for (int button : new int[]{R.id.pick_image, R.id.pick_gif}) {
            KattaAddPostAcivity activity = composer("x");
            pick(activity, button);
            DialogFragment dialog = postIn(activity, ADULT);
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            // The refusal removes the dialog but leaves the composer open, so the user can choose
            // another category.
            assertFalse(dialog.isAdded());
            assertFalse(activity.isFinishing());
        }
        // After both refusals the post node is still empty, so nothing was written.
        assertNull(KattaSignInTest.read(KattaFirebaseLinks.getPostRef()));
    }
}
