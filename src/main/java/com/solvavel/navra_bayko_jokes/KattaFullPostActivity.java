/*
 * Shows one post in full, with its author, counters, image or text and a live list of comments,
 * and lets the signed-in user like, share, comment on or delete it. onCreate decodes the post and
 * author from Gson JSON intent extras and reads the signed-in user from shared preferences into
 * currentUser. It then inflates the post layout as the list header and attaches Firebase listeners to the
 * comment, like and share nodes keyed by the post id. Like and share writes go under those nodes
 * and, at certain counts, send a notification POST through the application's Volley queue. Images
 * come from the root folder on external storage when already saved there; otherwise they are shown
 * with Glide and downloaded from Firebase Storage into that folder.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solvavel.navra_bayko_jokes.adapter.KattaCommentsAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.helper.CustomRequest;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaComment;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaBitmapTransform;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KattaFullPostActivity extends AppCompatActivity {
    private Toolbar toolbar;
    TextView user_name;
    TextView post_text;
    TextView user_status;
    TextView post_num_likes;
    TextView post_num_comments;
    TextView post_timestamp;
    ImageView user_profile_pic;
    ImageView full_img, post_share;
    TextView image_caption;
    CheckBox post_like;
    ImageView post_comment;
    /**
     * Only read by a log line in the like click handler.
     */
    boolean likes = false;
    private TextView share_cnt;
    TextView toolbar_text;
    /**
     * Folder on external storage where downloaded post images are saved and where the share code
     * looks for image and video files to attach.
     */
    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";
    /**
     * Set to position % 6 in onCreate and picks one of six repeating drawables behind the post
     * text.
     */
    private int backgroundIndex;
    RelativeLayout relative;
    ImageView placeholder_img;
    /**
     * Seven layout background colours chosen by position % 7, so the colour and the text drawable
     * cycle with different periods: position 8 gives drawable index 2 and colour back1.
     */
    int colors[] = new int[]{
            R.color.back , R.color.back1, R.color.back2,
            R.color.back3, R.color.back4 , R.color.back5, R.color.back6
    };

    /**
     * Filled by the comment child listener, one entry per comment node; the adapter is rebuilt
     * over this list after each addition.
     */
    ArrayList<KattaComment> comments_list = new ArrayList<>();
    /**
     * Extra key under which the comments screen receives the post id.
     */
    public static final String POST_KEY_EXTRA = "post_key";
    /**
     * Bounds passed to KattaBitmapTransform in handleImage; together they also set the square
     * resize size there.
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    private EditText mEditText;
    private Button sendButton;
    private ListView userCommentsList;
    private String TAG = "KattaFullPostActivity";
    /**
     * The signed-in user, parsed from the "user_data" preference. Its id is the key of this user's
     * like entry, and it is compared with the author id to show delete and to skip notifying users
     * about their own posts.
     */
    private KattaAuthor currentUser;
    private SharedPreferenceManager sfm;
    /**
     * Overwritten for every comment node the child listener receives.
     */
    private JSONObject jsonObject;
    /**
     * Maximum comment length in characters, enforced by an InputFilter on the comment field.
     */
    private static final int DEFAULT_MSG_LENGTH_LIMIT = 256;
    private Animation animation;
    /**
     * Raw author JSON from the intent, kept so it can be forwarded unchanged to the profile
     * screen.
     */
    private String author_string;
    private KattaAuthor kattaAuthor;
    private KattaPost post;
    /**
     * All three references point at the node for this post's id under the like, comment and share
     * roots.
     */
    DatabaseReference likesRef, commentsRef, shareCntRef;
    /** The lasting listeners on the post, removed in onDestroy. */
    private ValueEventListener commentCountListener, shareCountListener;
    private ChildEventListener likesListener, commentsListener;
    private ImageView delete;
    /**
     * Holds the most recent push id; the share write uses it as the name of the new child.
     */
    private String key;
    private ListView listView;
    /**
     * Volley request tags, so queued notification requests can be told apart or cancelled by tag.
     */
    private static String tag_json_obj_like = "tag_json_obj_like";
    private static String tag_json_obj_share = "tag_json_obj_share";
    /**
     * Created when the activity is constructed, so it runs posted work on the main thread; used to
     * delay the share record.
     */
    Handler handler = new Handler();
    /**
     * Index of the post in the calling list, default 0; it only drives the background choices.
     */
    int position;
    KattaDatabaseAccess db;
    FirebaseStorage storage;
    StorageReference storageRef;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_fragment_comments);
         db = KattaDatabaseAccess.getInstance(this);

        Gson gson = new Gson();
        // Both extras are JSON strings. A missing author extra leaves kattaAuthor null, which is
        // why later author uses are guarded; post has no such guard and must be present.
        author_string = getIntent().getStringExtra("author");
        String post_string = getIntent().getStringExtra("post");
        kattaAuthor = gson.fromJson(author_string, KattaAuthor.class);
        post  = gson.fromJson(post_string, KattaPost.class);
        Log.i(TAG ,"KattaPost Obj "+ post_string);
        Log.i(TAG ,"KattaPost Obj kattaAuthor "+ author_string);

        // For example, position 13 gives backgroundIndex 1 and colour index 6.
        position = getIntent().getIntExtra("position", 0);
        backgroundIndex = position % 6;
        System.out.println("Position "+position);
        System.out.println("Position ASA "+position);

        // Sends the screen view before any view setup.
        trackerAnalytics();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_text  = (TextView)toolbar.findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        storage = FirebaseStorage.getInstance();
        System.out.println();
        // The toolbar shows the post's main category instead of a title.
        toolbar_text.setText(post.getMain_cat());
        sfm = new SharedPreferenceManager(this);
        // "user_data" must hold a saved user: currentUser is dereferenced without a null check in the
        // listeners and click handlers below.
        String json = sfm.getString("user_data");
        currentUser = gson.fromJson(json, KattaAuthor.class);
        userCommentsList = (ListView)findViewById(R.id.comment_list);
        // The post layout is added as the list header so it scrolls together with the comments;
        // its views must therefore be looked up through header, not the activity.
        View header = View.inflate(this, R.layout.katta_full_post, null);
        userCommentsList.addHeaderView(header);
        // The list starts empty; comments arrive through the child listener registered later.
        userCommentsList.setAdapter(new KattaCommentsAdapter(this, R.layout.katta_comment_item, comments_list));
        user_name = (TextView)header.findViewById(R.id.user_name);
        post_text = (TextView)header.findViewById(R.id.post_text);
        user_status = (TextView)header.findViewById(R.id.user_status);
        post_num_likes = (TextView)header.findViewById(R.id.post_num_likes);
        post_num_comments = (TextView)header.findViewById(R.id.post_num_comments);
        post_timestamp = (TextView)header.findViewById(R.id.post_timestamp);
        user_profile_pic = (ImageView)header.findViewById(R.id.user_profile_pic);
        post_like = (CheckBox)header.findViewById(R.id.post_like);

        post_comment = (ImageView)header.findViewById(R.id.post_comment);
        user_profile_pic = (ImageView)header.findViewById(R.id.user_profile_pic);
        full_img = (ImageView)header.findViewById(R.id.full_img);
        image_caption = (TextView)header.findViewById(R.id.image_caption);
        post_share = (ImageView)header.findViewById(R.id.post_share);
        share_cnt = (TextView)header.findViewById(R.id.share_cnt);
        delete = (ImageView)header.findViewById(R.id.delete);
        relative = (RelativeLayout)header.findViewById(R.id.relative);
        placeholder_img = (ImageView)header.findViewById(R.id.placeholder_img);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.back_to_front_animation);


        Log.d(TAG, "KattaPost "+post.toString());
        // Each reference is built from the post id, so a post without an id fails here before any
        // listener is attached.
        likesRef = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
        commentsRef = KattaFirebaseLinks.getCommentRef().child(post.getPostId());
        shareCntRef = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());

        // The timestamp is stored as a string of epoch milliseconds and is shown relative to now,
        // for example "5 minutes ago"; a non-numeric value makes parseLong throw.
        long postTime = Long.parseLong(post.getTimestamp());
        post_timestamp.setText(DateUtils.getRelativeTimeSpanString(postTime).toString());

        // Delete is shown only when the post's author is the signed-in user; with no author the
        // icon keeps its layout default.
        if (kattaAuthor != null) {
            if (kattaAuthor.getUser_id().equals(currentUser.getUser_id())) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.INVISIBLE);
            }
        }
        // backgroundIndex is always 0 to 5, so exactly one branch applies.
        if(backgroundIndex == 0 ) {
            post_text.setBackgroundResource(R.drawable.backrepeat);
        } else if (backgroundIndex == 1) {
            post_text.setBackgroundResource(R.drawable.backrepeatone);
        } else if (backgroundIndex == 2) {
            post_text.setBackgroundResource(R.drawable.backrepeattwo);
        } else if (backgroundIndex == 3) {
            post_text.setBackgroundResource(R.drawable.backrepeatthree);
        } else if (backgroundIndex == 4) {
            post_text.setBackgroundResource(R.drawable.backrepeatfour);
        } else if (backgroundIndex == 5) {
            post_text.setBackgroundResource(R.drawable.backrepeatfive);
        }

        // colors holds resource ids, so each one is resolved to a colour value before being
        // applied.
        relative.setBackgroundColor(getResources().getColor(colors[position % 7]));

        // "no text" marks a post without a caption, and the caption view is then removed from the
        // layout.
        if (post.getImage_caption().equals("no text")) {
            image_caption.setVisibility(View.GONE);
        } else {
            image_caption.setVisibility(View.VISIBLE);
            image_caption.setText(post.getImage_caption());
        }

        // This listener stays attached, so the comment count is recomputed from the number of
        // child nodes on every change under the post's comment node.
        commentCountListener = commentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                post_num_comments.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Called once for each existing like and again for each new one. The box is checked when a
        // like key contains the signed-in user's id; removals do not uncheck it.
        likesListener = likesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                System.out.println("Datasnapshot "+dataSnapshot.getKey().toString());
                if (dataSnapshot.getKey().toString().contains(currentUser.getUser_id())) {
                    post_like.setChecked(true);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Reads the like count once. After that the like click handler adjusts the shown number by
        // one, which is why the text must already hold a number before the box is tapped.
        likesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                post_num_likes.setText(Long.toString(dataSnapshot.getChildrenCount()));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        if (kattaAuthor != null) {
            user_name.setText(kattaAuthor.getUser_name());
            user_status.setText(kattaAuthor.getStatus());

        }

        // A text post hides the image placeholder and shows its text; a post whose text is "no
        // text" hides the text view instead.
        if(!post.getText().equals("no text")) {
            placeholder_img.setVisibility(View.GONE);
            post_text.setText(post.getText());
        } else {
            post_text.setVisibility(View.GONE);
        }

        // Opens the comments screen with the post id and, when known, the author id.
        post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                System.out.println("post_comment ");
                Intent i = new Intent(KattaFullPostActivity.this, KattaCommentsActivity.class);
                i.putExtra(POST_KEY_EXTRA, post.getPostId());
                if (kattaAuthor != null) {
                    i.putExtra("author_id", kattaAuthor.getUser_id());
                }

                startActivity(i);
            }
        });
        // Live share count: one child is added per share, so the child count is the number of
        // shares.
        shareCountListener = shareCntRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                share_cnt.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Opens a confirmation dialog; nothing is removed until the user confirms.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePostFromFirebase(post.getPostId(),position);
            }
        });
                    // The CheckBox has already toggled when onClick runs, so isChecked gives the
                    // new state: unchecked means remove this user's like, checked means add it.
                    post_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animation);
                    like_btn_clicked = true;
                    System.out.println("LIKE VALUE " + likes);
                    if (!post_like.isChecked()) {
                        // The like is the child named by the user id, so removing that one child
                        // undoes exactly this user's like.
                        DatabaseReference userLikeRef = KattaFirebaseLinks.getLikeRef().child(post.getPostId()).child(currentUser.getUser_id());
                        userLikeRef.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                System.out.println("Remove ");

                                                    // The new count is derived from the number currently
                                                    // displayed, for example 4 becomes 3.
                                                    post_num_likes.setText(Integer.toString(Integer.parseInt(post_num_likes.getText().toString()) - 1));

                            }
                        });
                    } else {
                        // The like is stored as user id mapped to the current time. updateChildren
                        // merges into the post's like node, so other users' likes are untouched
                        // and a repeated like by the same user overwrites that user's own entry.
                        DatabaseReference postLikesRef = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
                        HashMap<String, Object> likeEntry = new HashMap<>();
                        // push().getKey() only generates an id on the client; it writes nothing to
                        // the database.
                        key = postLikesRef.push().getKey();
                        Long timestamp = System.currentTimeMillis();
                        likeEntry.put(currentUser.getUser_id(), timestamp);
                        postLikesRef.updateChildren(likeEntry, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                if (databaseError != null) {
                                    System.out.println("DATABASE ERROR " + databaseError);
                                } else {
                                    // The count is parsed from the TextView and increased by one,
                                    // for example 2 becomes 3.
                                    int likeCount = Integer.parseInt(post_num_likes.getText().toString()) + 1;
                                    post_num_likes.setText(Integer.toString(likeCount));
                                    // Notifications go out only at these milestone counts, and
                                    // only when the author is known and is not the liker.
                                    if (likeCount == 1 || likeCount == 2 || likeCount == 3 || likeCount == 10 ||
                                            likeCount == 50 || likeCount == 100) {
                                        if (kattaAuthor != null) {
                                            System.out.println("KattaAuthor... " + kattaAuthor.getUser_id() + " " + currentUser.getUser_id());
                                            if (!kattaAuthor.getUser_id().equalsIgnoreCase(currentUser.getUser_id())) {
                                                likeNotification();
                                            }
                                        }
                                    }
                                    System.out.println("Inserted ");
                                }
                            }
                        });
                    }
                }
            });

        // The share is recorded three seconds after the tap, while the share intent is started at
        // once.
        post_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                Runnable delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DatabaseReference postSharesRef = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
                        HashMap<String, Object> shareEntry = new HashMap<>();
                        key = postSharesRef.push().getKey();
                        // Each share is a new push-id child set to true, so repeated shares by one
                        // user all count.
                        shareEntry.put(key, true);
                        postSharesRef.updateChildren(shareEntry, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                } else {
                                    // The live share listener has already counted this share.
                                    int share_count = Integer.parseInt(share_cnt.getText().toString());
                                    // Uses the same milestones as likes, and likewise skips the
                                    // notification when the author is unknown or is the current
                                    // user.
                                    if((share_count == 1 || share_count == 2 || share_count == 3 ||
                                            share_count == 10 || share_count == 50 || share_count == 100)
                                            && kattaAuthor != null) {
                                        System.out.println("KattaAuthor... "+kattaAuthor.getUser_id()+" "+currentUser.getUser_id());
                                        if(!kattaAuthor.getUser_id().equalsIgnoreCase(currentUser.getUser_id())) {
                                            shareNotification();
                                        }
                                    }

                                }
                            }
                        });
                    }
                };

                // The runnable is posted on the main-thread handler and runs even if the share
                // intent fails to start.
                handler.postDelayed(delayedRunnable, 3000);

                // Three cases: an image name of abc.png shares the post text, a video link other
                // than "null" shares a saved mp4, and anything else shares the image file.
                if (post.getImage_name().equals("abc.png")) {
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");
                    // The appended text is the app name followed by a store link carrying a share
                    // referrer.
                    String link = "\n\n" + getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dpost_share";

                    whatsappIntent.putExtra(Intent.EXTRA_TEXT,post_text.getText() + link);
                    try {
                        // startActivity throws ActivityNotFoundException when no activity in the
                        // target package handles the intent, which the catch turns into a toast.
                        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(whatsappIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
                    }
                } else if(!post.getVideo_link().equals("null")) {
                    // The video is looked up under root as the image name plus ".mp4"; when that
                    // file is absent, only a log line is written and nothing is shared.
                    File file = new File(root,post.getImage_name()+".mp4");
                    if(file.exists())
                    {
                        System.out.println("Video File Exists");
                        String type = "video";
                        String mediaPath = root+"/"+post.getImage_name()+".mp4";
                        createIntent(type, mediaPath);
                    } else {
                        System.out.println("Video File Does Not Exists");
                    }

                } else {
                    // Turning on the drawing cache lets getDrawingCache return the bitmap of the
                    // image as currently drawn.
                    full_img.setDrawingCacheEnabled(true);
                    Bitmap bitmap = full_img.getDrawingCache();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.setType("image/jpeg");
                    String link = "\n\n" + getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dpost_share";

                    shareIntent.putExtra(Intent.EXTRA_TEXT,link);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // An image that has not been drawn yet has no drawing cache.
                    if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    try {
                        // The attached stream is the file under root named after the post's image.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(root, post.getImage_name())));
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
                    }
                    // Turns the drawing cache off again so the view stops keeping the bitmap.
                    full_img.setDrawingCacheEnabled(false);
                }
            }
        });

        if (kattaAuthor != null) {
            // "no image" marks an author without a profile picture, and the default image is left
            // in place.
            if (!kattaAuthor.getProfile_pic().equals("no image")) {
                Glide.with(this).load(kattaAuthor.getProfile_pic()).centerCrop().into(user_profile_pic);
            }
        }

        // A saved copy under root is shown at full width from the file. Otherwise the image is
        // shown from its URL with wrap_content size while a copy is downloaded, so the next open
        // uses the local file.
        if(!post.getImage_name().equals("no image")) {
            File file = new File(root,post.getImage_name());
            if(!file.exists())
            {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                full_img.setLayoutParams(param);
                downloadImagesFromFirebaseStorage(post.getImage_name(), post.getVideo_link());
                Glide.with(this).load(post.getImage()).into(full_img);

            } else {
                File pic_file = new File(root+"/"+post.getImage_name());
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                full_img.setLayoutParams(param);
                full_img.setImageURI(Uri.fromFile(pic_file));
            }
        }

        mEditText = (EditText) findViewById(R.id.editText);
        sendButton = (Button) findViewById(R.id.send_comment);

        // Fires once for each existing comment and then for each new one, including comments this
        // screen posts. Each value is converted to JSON, author fields are read with the
        // KattaFirebaseLinks keys, and a node missing a field is skipped through the JSONException
        // catch.
        commentsListener = commentsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map<String, String> value = (Map<String, String>) dataSnapshot.getValue();
                jsonObject = new JSONObject(value);
                try {
                    KattaUserDetails author = new KattaUserDetails(jsonObject.getJSONObject("author").getString(KattaFirebaseLinks.USER_NAME_KEY),
                            jsonObject.getJSONObject("author").getString(KattaFirebaseLinks.PROFILE_PIC_KEY),
                            jsonObject.getJSONObject("author").getString(KattaFirebaseLinks.USER_ID_KEY),
                            jsonObject.getJSONObject("author").getString(KattaFirebaseLinks.USER_STATUS_KEY));

                    comments_list.add(new KattaComment(author, jsonObject.getString("text"), jsonObject.getString("timestamp")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Setting a new adapter rebuilds the list from comments_list after every addition.
                userCommentsList.setAdapter(new KattaCommentsAdapter(KattaFullPostActivity.this, R.layout.katta_comment_item, comments_list));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Send stays disabled until the field holds at least one character, so empty comments
        // cannot be posted.
        sendButton.setEnabled(false);

        mEditText.setHint(R.string.new_comment_hint);
        // Input is capped at DEFAULT_MSG_LENGTH_LIMIT characters while typing.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_MSG_LENGTH_LIMIT)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                // The text is kept here so it can be put back into the field if the write fails.
                final Editable commentText = mEditText.getText();

                mEditText.setText("");
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The user is read from preferences again at send time, so the comment carries the
                // saved name, picture and status as they are now.
                sfm = new SharedPreferenceManager(KattaFullPostActivity.this);
                Gson gson = new Gson();
                String json = sfm.getString("user_data");
                currentUser = gson.fromJson(json, KattaAuthor.class);

                KattaUserDetails author = new KattaUserDetails(currentUser.getUser_name(), currentUser.getProfile_pic().toString(), currentUser.getUser_id(), currentUser.getStatus());
                System.out.println("uname " + currentUser.getUser_name() + " uprofile " + currentUser.getProfile_pic().toString());
                // ServerValue.TIMESTAMP is replaced by the server's epoch milliseconds when the
                // comment is written.
                KattaComment comment = new KattaComment(author, commentText.toString(), ServerValue.TIMESTAMP);

                // push() gives each comment its own child, so comments never overwrite one
                // another. The list updates through the child listener rather than being added to
                // here.
                KattaFirebaseLinks.getCommentRef().child(post.getPostId()).push().setValue(comment, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference firebase) {
                        if (error != null) {
                            Log.w(TAG,
                                    "Error posting comment: " + error.getMessage());
                            Toast.makeText(KattaFullPostActivity.this,
                                    "Error posting comment.",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            mEditText.setText(commentText);
                        }
                    }
                });
            }

        });

        // The name, picture and status all open the same profile screen.
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfileActivity();
            }
        });

        user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfileActivity();
            }
        });

        user_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfileActivity();
            }
        });

    }
    /**
     * Logs a Flurry event and passes the author's raw JSON string under "author".
     */
    private void openUserProfileActivity() {
        FlurryAgent.logEvent(getResources().getString(R.string.flurry_user_profile_activity));
        Intent i = new Intent(this, KattaUserProfileActivity.class);
        i.putExtra("author", author_string);
        startActivity(i);
    }
    /**
     * Shares a saved media file together with the app link text; the caller gives the MIME type,
     * such as "video".
     */
    private void createIntent(String type, String mediaPath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.setPackage("com.whatsapp");
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);
        String link = "\n\n" + getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dpost_share";

        share.putExtra(Intent.EXTRA_TEXT, link);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(share);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Loads uri twice with Picasso: once fitted straight into view, and once transformed and
     * resized with memory caching turned off for both reading and storing.
     */
    public void handleImage( final Uri uri, ImageView view) {

        // ceil(sqrt(480 * 800)) = ceil(sqrt(384000)) = ceil(619.67) = 620, so the second load is
        // resized to 620 by 620.
        final int  size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));

        System.out.println("URI " + uri);
        Picasso.with(this).load(uri)
                .fit()
                .noFade()
                .into(view);

        Picasso.with(this).load(uri)
                .transform(new KattaBitmapTransform(MAX_WIDTH, MAX_HEIGHT))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(size, size)
                .noFade()
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                        thread.start();
                    }


                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        System.out.println("onBitmapFailed " + errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }
    @Override
    protected void onDestroy() {
        commentsRef.removeEventListener(commentCountListener);
        commentsRef.removeEventListener(commentsListener);
        likesRef.removeEventListener(likesListener);
        shareCntRef.removeEventListener(shareCountListener);
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow closes this screen and returns to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
    /**
     * Sends a screen view hit through the application's app tracker and turns on advertising id
     * collection for it.
     */
    public void trackerAnalytics(){

        Tracker t = ((FirebaseApplication) getApplication()).getTracker(
                FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Full KattaPost Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);

    }
    /**
     * Posts the post id, the liker's id and name, and the app name as form parameters to the
     * postlike notification endpoint. The response is ignored and errors are only logged.
     */
    private void likeNotification() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", post.getPostId());
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", getString(R.string.app_name));
        String url = "http://api.example/apps/cross_promotion/mjokes/notification/";
        url += "postlike";
        // Request a json response from the provided URL
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());
            }
        });

        // Adding request to request queue
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_like);
    }
    /**
     * Same request shape as likeNotification, sent to the postshare endpoint under the share tag.
     */
    private void shareNotification() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", post.getPostId());
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", getString(R.string.app_name));

        String url = "http://api.example/apps/cross_promotion/mjokes/notification/";
        url += "postshare";
        // Request a json response from the provided URL
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());
            }
        });
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_share);
    }
    boolean like_btn_clicked = false;

    /**
     * Downloads only when nothing is saved under root with that name and the post has no video.
     * The object under marathi_jokes/ is fetched to a temp file, decoded and saved with SaveImage;
     * the temp file is then deleted.
     * A failed download leaves no file, so the next open of the post tries again.
     */
    public void downloadImagesFromFirebaseStorage( final String postImage, String video_link) {
        File file = new File(root,postImage);
        if(!file.exists() && video_link.equals("null")){

            try {
                storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example");
                storageRef = storageRef.child("marathi_jokes/"+postImage);
                final File localFile = File.createTempFile("images", "jpg");
                storageRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                localFile.delete();

                                SaveImage(bitmap, postImage);

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                localFile.delete();
                            }
                        });

            } catch (Exception e1) {

            }

        }
    }
    /**
     * Creates root if needed and replaces any existing file of the same name with the bitmap
     * written as PNG.
     */
    private void SaveImage(Bitmap bitmap, String image_name) {
        File myDir = new File(root);
        myDir.mkdirs();
        File file= new File(myDir, image_name);
        if (file.exists ()) file.delete ();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
        } catch (Exception e) {
            Log.d(TAG , "Save image exception"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On confirmation, removes the post, its likes, comments and shares, and the entry under the
     * signed-in user's posts. Each removal is issued separately without waiting for the others,
     * then the screen closes.
     */
    public void deletePostFromFirebase( final String postId, int position) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_post))
                .setMessage(getResources().getString(R.string.delete_post_text))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        DatabaseReference postsRef = KattaFirebaseLinks.getPostRef().child(postId);
                        postsRef.removeValue();
                        DatabaseReference likesRef = KattaFirebaseLinks.getLikeRef().child(postId);
                        likesRef.removeValue();
                        DatabaseReference commentsRef = KattaFirebaseLinks.getCommentRef().child(postId);
                        commentsRef.removeValue();
                        DatabaseReference shareRef = KattaFirebaseLinks.getShareCountRef().child(postId);
                        shareRef.removeValue();
                        // Delete is only visible on the signed-in user's own posts, so currentUser's id is
                        // the author's id here.
                        DatabaseReference userPostRef = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("posts").child(postId);
                        userPostRef.removeValue();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.post_deleted_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.mipmap.app_icon)
                .show();

    }
}
