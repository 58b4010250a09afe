/*
 * Robolectric tests for editing one's own Katta profile. Before each test, KattaPeople seeds
 * users, posts and comments, opens the profile of ME and taps its edit button, and the started
 * KattaEditProfileActivity is the screen under test. Saving is expected to update the profile
 * under people/me1, the user_data JSON in preferences, and the author copies inside this user's
 * posts and comments, leaving other users' entries untouched. The tests read these back through
 * KattaPeople.read and stored().
 */
package com.solvavel.navra_bayko_jokes;

import static com.solvavel.navra_bayko_jokes.KattaPeople.ME;
import static com.solvavel.navra_bayko_jokes.KattaPeople.idle;
import static com.solvavel.navra_bayko_jokes.KattaPeople.list;
import static com.solvavel.navra_bayko_jokes.KattaPeople.next;
import static com.solvavel.navra_bayko_jokes.KattaPeople.read;
import static com.solvavel.navra_bayko_jokes.KattaPeople.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solvavel.navra_bayko_jokes.dialogs.KattaCameraDialog;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KattaEditProfileTest {
    private KattaEditProfileActivity edit;

    /** Opens the edit screen with the button on my own profile. */
    @Before
    public void openFromMyProfile() {
        KattaPeople.seed();
        KattaUserProfileActivity mine = KattaPeople.profile(ME, "Meera");
        // The edit button sits in a row of the profile screen's list; next(mine) returns the
        // activity that tapping it started.
        row(list(mine.getWindow().getDecorView()), null).findViewById(R.id.btn_edit_profile).performClick();
        edit = (KattaEditProfileActivity) next(mine);
    }

    /**
     * Parses the user_data JSON saved in preferences back into a KattaAuthor, so tests check what
     * was stored locally rather than what the screen shows.
     */
    private KattaAuthor stored() {
        return new Gson().fromJson(new SharedPreferenceManager(edit).getString("user_data"), KattaAuthor.class);
    }

    @Test
    public void savingRewritesMyProfileAndTheAuthorOfMyPostsAndComments() {
        // Comment c2 is written by Ravi, but its text mentions ME. It must keep Ravi as author,
        // which shows the rewrite matches on the author and not on the text.
        KattaSeed.ref("comments/p1/c2/text").setValue("well said, " + ME);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Meera Tai");
        ((EditText) edit.findViewById(R.id.edit_status)).setText("new status");
        ((EditText) edit.findViewById(R.id.edit_ph_no)).setText("9876543210");
        // The idle after saving lets the database writes and the listeners they trigger complete
        // before any check.
        edit.findViewById(R.id.save_btn).performClick();
        idle();

        assertTrue(edit.isFinishing());
        assertEquals("Meera Tai", stored().getUser_name());
        // The mobile number is replaced, while the email, which was not edited, keeps its seeded
        // value.
        assertEquals("9876543210", read("marathi_jokes_db/people/me1/profile/mobile_number"));
        assertEquals("me1@mail.example", read("marathi_jokes_db/people/me1/profile/email_id"));
        assertEquals("new status", read("marathi_jokes_db/posts/p2/author/status"));
        assertEquals("Meera Tai", read("marathi_jokes_db/posts/p2/author/user_name"));
        assertEquals("Meera Tai", read("marathi_jokes_db/comments/p1/c1/author/user_name"));
        assertEquals("Ravi", read("marathi_jokes_db/posts/p1/author/user_name"));
        assertEquals("Ravi", read("marathi_jokes_db/comments/p1/c2/author/user_name"));

        // a closed screen rewrites no later comment
        KattaSeed.destroy(edit);
        // c3 is written with the old author JSON from KattaPeople.author. JsonParser reads the
        // single-quoted text because its parse is lenient. Once the screen is destroyed, the old
        // name must stay.
        KattaSeed.ref("comments/p2/c3").setValue(new JsonParser().parse("{'author':" + KattaPeople.author(ME, "Meera") + ",'text':'later'}"));
        idle();
        assertEquals("Meera", read("marathi_jokes_db/comments/p2/c3/author/user_name"));
    }

    /**
     * An empty name sets an error on the field and keeps the screen open. Neither the stored
     * user_data nor the post author changes.
     */
    @Test
    public void anEmptyNameIsRefusedAndNothingIsSaved() {
        EditText name = (EditText) edit.findViewById(R.id.edit_name);
        name.setText("");
        edit.findViewById(R.id.save_btn).performClick();
        idle();

        assertNotNull(name.getError());
        assertFalse(edit.isFinishing());
        assertEquals("Meera", stored().getUser_name());
        assertEquals("Meera", read("marathi_jokes_db/posts/p2/author/user_name"));
    }

    /**
     * Tapping the picture opens a KattaCameraDialog, whose camera button starts an activity for
     * result. The test answers with an 8x8 bitmap in the data extra. The uploaded object is
     * expected as a non-empty file under firebase-storage in the files directory, named pic plus
     * the user id. Its file URI becomes the picture on the profile, on post p2's author and in
     * stored user_data. The name typed beforehand is saved too, and the dialog is removed.
     */
    @Test
    public void aCameraPictureIsUploadedAndBecomesMyPictureOnProfileAndPosts() {
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Meera Tai");
        edit.findViewById(R.id.profile_image).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) edit.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof KattaCameraDialog);
        dialog.getView().findViewById(R.id.camera_btn).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle();

        File object = new File(edit.getFilesDir(), "firebase-storage/sample-bucket.example/marathi_jokes/profile_pic/pic" + ME + ".jpg");
        assertTrue(object.length() > 0);
        String url = Uri.fromFile(object).toString();
        assertEquals(url, read("marathi_jokes_db/people/me1/profile/profile_pic"));
        assertEquals(url, read("marathi_jokes_db/posts/p2/author/profile_pic"));
        assertEquals(url, stored().getProfile_pic());
        assertEquals("Meera Tai", read("marathi_jokes_db/people/me1/profile/user_name"));
        assertFalse(dialog.isAdded());
    }
}
