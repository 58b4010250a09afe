/*
 * The screen builds one post in two stages. Media pickers fill the public fields and the preview.
 * A tap on a category checks that there is something to post, records the category and opens the
 * dialog with the current postType. The public fields are the state shared with that dialog: it
 * reads the chosen media and sets subCategory. addData relies on a category tap having set
 * kattaCategory first. A later pick replaces the earlier picture, uri and type together, so a post
 * carries one media item at most.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.KattaCategoriesDialog;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.util.HashMap;
import java.util.List;

/**
 * Writes a post: a text, or a picture, gif or video chosen on the device with an optional caption.
 * Tapping a category opens KattaCategoriesDialog in post mode, which takes the sub-category,
 * uploads the media and calls addData to store the post.
 */
public class KattaAddPostAcivity extends AppCompatActivity {
    private static final String TAG = "KattaAddPostAcivity";
    /**
     * The request code ties each picker result back to its media kind, both when decoding in
     * onActivityResult and when choosing postType.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_GIF = 2;
    private static final int REQUEST_VIDEO = 3;

    /**
     * Category the post goes in; set when a category is tapped.
     */
    public KattaCategory kattaCategory;
    /**
     * The chosen picture, or the gif's or video's thumbnail; null for a text post.
     */
    public Bitmap imageBitmap;
    /**
     * The chosen gif or video file.
     */
    public Uri mediaUri;
    /**
     * Id of the sub-category picked in the dialog.
     */
    public String subCategory;
    /**
     * "text", "image", "gif" or "video": the dialog's "post_type".
     */
    private String postType = "text";
    private EditText postText;
    private ImageView preview;
    /**
     * The grid adapter and the click handler use this same list, so a grid position indexes both.
     */
    private List<KattaCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_add_post);
        postText = (EditText) findViewById(R.id.post_text);
        preview = (ImageView) findViewById(R.id.post_preview);

        findViewById(R.id.pick_image).setOnClickListener(pickListener("image/*", REQUEST_IMAGE));
        findViewById(R.id.pick_gif).setOnClickListener(pickListener("image/gif", REQUEST_GIF));
        findViewById(R.id.pick_video).setOnClickListener(pickListener("video/*", REQUEST_VIDEO));

        categories = KattaDatabaseAccess.getInstance(this).getCategories();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new KattaAdapter(this, R.layout.katta_maarthi_katta_item, categories));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A post needs either picked media or text that is not blank. For example, "   "
                // trims to "", and with no picture that shows the toast instead of the dialog.
                if (imageBitmap == null && postText.getText().toString().trim().length() == 0) {
                    Toast.makeText(KattaAddPostAcivity.this, getString(R.string.kc_write_something), Toast.LENGTH_SHORT).show();
                    return;
                }
                kattaCategory = categories.get(position);
                KattaCategoriesDialog dialog = new KattaCategoriesDialog();
                Bundle b = new Bundle();
                // Passes the category id, the type of whatever was picked last, and "post" as the
                // dialog's mode.
                b.putString("type", kattaCategory.getId());
                b.putString("post_type", postType);
                b.putString("activity", "post");
                dialog.setArguments(b);
                dialog.show(getFragmentManager(), "dialog");
            }
        });
    }

    /**
     * One listener per picker; the MIME type filters what the system picker offers, and the
     * request code is returned with the result.
     */
    private View.OnClickListener pickListener(final String mimeType, final int requestCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(mimeType);
                startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, leaves any earlier choice and preview as
        // they were.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        Bitmap bitmap = null;
        try {
            // For a video, the thumbnail is a frame read from the file; the retriever is released
            // once the frame has been read.
            if (requestCode == REQUEST_VIDEO) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, uri);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            }
        } catch (Exception e) {
            // Any decoding failure is only logged, and bitmap stays null for the checks below.
            Log.d(TAG, "No picture from " + uri + ": " + e.getMessage());
        }
        if (bitmap == null && requestCode == REQUEST_VIDEO) {
            // A video without a readable frame gets the app icon as its thumbnail.
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        }
        // An image or gif that could not be decoded is dropped without a message, and the earlier
        // choice stays.
        if (bitmap == null) {
            return;
        }
        imageBitmap = bitmap;
        mediaUri = uri;
        // For example, REQUEST_GIF (2) gives "gif"; any code other than 1 or 2 gives "video".
        postType = requestCode == REQUEST_IMAGE ? "image" : requestCode == REQUEST_GIF ? "gif" : "video";
        preview.setImageBitmap(bitmap);
        preview.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the post under posts/<new key> and marks it under people/<uid>/posts. A text post
     * has image "no image", image name "abc.png" and video "null"; for a media post the typed
     * text becomes the caption and the text is "no text". main_cat is the category's name, which
     * the category lists query.
     */
    public void addData(String image, String imageName, String videoLink) {
        // The author comes from the signed-in user's JSON stored under "user_data", parsed into
        // KattaAuthor by Gson.
        KattaAuthor user = new Gson().fromJson(new SharedPreferenceManager(this).getString("user_data"), KattaAuthor.class);
        HashMap<String, Object> author = new HashMap<>();
        author.put(KattaFirebaseLinks.USER_ID_KEY, user.getUser_id());
        author.put(KattaFirebaseLinks.USER_NAME_KEY, user.getUser_name());
        author.put(KattaFirebaseLinks.USER_STATUS_KEY, user.getStatus());
        author.put(KattaFirebaseLinks.PROFILE_PIC_KEY, user.getProfile_pic());

        String text = postText.getText().toString().trim();
        boolean textPost = imageBitmap == null;
        HashMap<String, Object> post = new HashMap<>();
        post.put(KattaFirebaseLinks.AUTHOR, author);
        // Worked cases: a text post "Hi" stores text "Hi" and caption "no text". An image with
        // "Nice" stores text "no text" and caption "Nice". An image with an empty box stores "no
        // text" in both.
        post.put("text", textPost ? text : "no text");
        post.put("image_caption", textPost || text.length() == 0 ? "no text" : text);
        post.put("image", image);
        post.put("image_name", imageName);
        post.put("video_link", videoLink);
        post.put("main_cat", kattaCategory.getName());
        // A server placeholder that the database replaces with its own clock in milliseconds when
        // the write lands.
        post.put("timestamp", ServerValue.TIMESTAMP);

        // push().getKey() only makes a new unique, time-ordered key on the device; nothing is
        // written here.
        String postId = KattaFirebaseLinks.getPostRef().push().getKey();
        HashMap<String, Object> childUpdates = new HashMap<>();
        // Both paths go in one updateChildren call, so the post and the author's index entry are
        // written together or not at all.
        childUpdates.put(KattaFirebaseLinks.MAIN_NODE + "/" + KattaFirebaseLinks.USER_POSTS + "/" + postId, post);
        childUpdates.put(KattaFirebaseLinks.MAIN_NODE + "/people/" + user.getUser_id() + "/posts/" + postId, true);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On success the screen closes. On failure it stays open with the database's
                // message, so the user can try again.
                if (databaseError == null) {
                    Toast.makeText(KattaAddPostAcivity.this, getString(R.string.kc_post_added), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(KattaAddPostAcivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
