/*
 * Binds a list of social posts to feed rows and handles the actions a row offers: like, comment,
 * share, follow, bookmark, delete, and video play or download. getView inflates or reuses a row
 * through Holder, picks a text, image or video layout from the post's fields, and attaches lasting
 * Firebase listeners that keep the comment, share and like counts current. Most row buttons route
 * to the shared onClick, which turns the Integer tag set in setTagClickListeners back into a list
 * position. Likes, follows, deletes and share records are written to Firebase Realtime Database.
 * Likes, shares and follows can also queue Volley requests to a notification endpoint. The current
 * user is read once from shared preferences in the constructor and is used by most actions.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.KattaCategoryWiseListActivity;
import com.solvavel.navra_bayko_jokes.KattaCommentsActivity;
import com.solvavel.navra_bayko_jokes.KattaFullPostActivity;
import com.solvavel.navra_bayko_jokes.KattaUserProfileActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.KattaVideoDialog;
import com.solvavel.navra_bayko_jokes.helper.CustomRequest;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts both as the list adapter and as the one click listener shared by every row's buttons, so
 * onClick tells rows apart only by the Integer position each view carries as its tag. Fields such
 * as holder, row, file_mp4, commentsRef, shareCntRef and likesRef hold the state of the latest
 * getView call rather than of any particular row. Per-row state lives in Holder.
 */
public class KattaPostAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holder of the row that getView is binding right now. fillLikesForUser and
     * setTagClickListeners read this field instead of taking a parameter, so they must run inside
     * getView after it is assigned. Callbacks that fire later use the captured rowHolder copy,
     * because by then this field may point at another row.
     */
    Holder holder = null;
    /**
     * Background colours for text-post rows, picked in getView with position % 7; position 9 gives
     * index 2, which is back2. The text drawable cycles with position % 6, so the two patterns
     * drift apart and only line up again every 42 rows.
     */
    int[] colors = {R.color.back, R.color.back1, R.color.back2, R.color.back3, R.color.back4, R.color.back5, R.color.back6};
    File file_mp4;
    /**
     * Folder on external storage where downloaded videos and local images are looked up and saved.
     * Every file built here from a post's image name is checked with isInsideRoot before it is
     * read, shared or written.
     */
    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";
    /**
     * References for the post bound last in getView or fillLikesForUser. They are copied into the
     * row's Holder, and the listener removal reads them from there.
     */
    DatabaseReference commentsRef;
    DatabaseReference shareCntRef;
    DatabaseReference likesRef;
    private static final String TAG = "KattaPostAdapter";
    AppCompatActivity context;
    int layoutResourceId;
    /**
     * Last key generated by push(). In sharePost it names the new share child, so each share adds
     * a distinct entry that the share-count listener counts.
     */
    private String key;
    private List<KattaPost> postList;
    /**
     * User parsed from the JSON saved under user_data. Likes, follows, deletes, the owner check in
     * getView and every notification request dereference it, so that preference must be filled
     * before the adapter is used.
     */
    private KattaAuthor currentUser;
    private SharedPreferenceManager sharedPreferenceManager;
    Animation animation;
    KattaDatabaseAccess kattaDatabaseAccess;
    private final NetworkConnection networkConnection;
    private View row;
    private FragmentManager manager;
    private KattaVideoDialog dialog;
    private ProgressDialog mProgressDialog;
    private static String tag_json_obj_share = "tag_json_obj_share";
    private static String tag_json_obj_like = "tag_json_obj_like";
    private static String tag_json_obj_follow = "tag_json_obj_follow";
    /**
     * Bound to the looper of the thread that built the adapter. sharePost uses it to record a
     * share three seconds after starting the share activity.
     */
    private Handler handler = new Handler();

    /**
     * Sets only the context, the network helper and the current user. postList, layoutResourceId,
     * animation and kattaDatabaseAccess stay unset, so getCount, getView and the click actions
     * need the three-argument constructor.
     */
    public KattaPostAdapter(AppCompatActivity context) {
        this.context = context;
        this.networkConnection = new NetworkConnection(this.context);
        sharedPreferenceManager = new SharedPreferenceManager(context);
        Gson gson = new Gson();
        String json = sharedPreferenceManager.getString("user_data");
        currentUser = gson.fromJson(json, KattaAuthor.class);
    }

    /**
     * Full setup for a feed. It keeps a reference to the caller's list, so edits made to that list
     * appear after notifyDataSetChanged. It also loads the animation shared by the like, share and
     * comment buttons, and opens the local bookmark database.
     */
    public KattaPostAdapter(AppCompatActivity context, int layoutResourceId, List<KattaPost> postList) {

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.postList = postList;
        sharedPreferenceManager = new SharedPreferenceManager(context);

        Gson gson = new Gson();
        String json = sharedPreferenceManager.getString("user_data");
        currentUser = gson.fromJson(json, KattaAuthor.class);
        animation = AnimationUtils.loadAnimation(context, R.anim.back_to_front_animation);

        this.networkConnection = new NetworkConnection(this.context);
        kattaDatabaseAccess = KattaDatabaseAccess.getInstance(context);

    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public KattaPost getItem(int position) {
        return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Kept in a field, but only this call's return value matters to the list view.
        row = convertView;


        // A null convertView means no recycled row is offered. The layout is then inflated, each
        // child view is looked up once, and the views are cached in a new Holder set as the row's
        // tag. A recycled row brings back its Holder, including the listener references of the
        // post it showed before.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new Holder();
            holder.user_name = (TextView) row.findViewById(R.id.user_name);
            holder.image_caption = (TextView) row.findViewById(R.id.image_caption);
            holder.post_text = (TextView) row.findViewById(R.id.post_text);
            holder.read_more = (TextView) row.findViewById(R.id.read_more);
            holder.user_status = (TextView) row.findViewById(R.id.user_status);
            holder.post_num_likes = (TextView) row.findViewById(R.id.post_num_likes);
            holder.post_num_comments = (TextView) row.findViewById(R.id.post_num_comments);
            holder.post_timestamp = (TextView) row.findViewById(R.id.post_timestamp);
            holder.texture_text = (RelativeLayout) row.findViewById(R.id.texture_text);
            holder.share_cnt = (TextView) row.findViewById(R.id.share_cnt);
            holder.post_like = (ImageView) row.findViewById(R.id.post_like);
            holder.delete = (ImageView) row.findViewById(R.id.delete);
            holder.post_comment = (ImageView) row.findViewById(R.id.post_comment);
            holder.play_download_btn = (ImageView) row.findViewById(R.id.play_download_btn);
            holder.user_profile_pic = (CircleImageView) row.findViewById(R.id.user_profile_pic);
            holder.post_share = (ImageView) row.findViewById(R.id.post_share);
            holder.full_img = (ImageView) row.findViewById(R.id.full_img);
            holder.placeholder_img = (ImageView) row.findViewById(R.id.placeholder_img);
            holder.post_bookmark = (ImageView) row.findViewById(R.id.post_bookmark);
            holder.follow_user = (TextView) row.findViewById(R.id.follow_user);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }
        final KattaPost post = getItem(position);

        // Null video links and captions are replaced on the post object itself with the sentinel
        // strings that the checks below compare against. Later equals calls on these two fields
        // therefore never meet null, and the new values stay on the list element for sharePost and
        // onClick.
        if (post.getVideo_link() == null) {
            post.setVideo_link("null");
        }
        if (post.getImage_caption() == null) {
            post.setImage_caption("no text");
        }
        // Recomputed for every bound row. The play/download click builds its own file, so this
        // value only reflects the post bound last.
        file_mp4 = new File(root, post.getImage_name() + ".mp4");


        // Every post with a video link gets the play/download button. Whether it shows play or
        // download is decided later, once the thumbnail has loaded.
        if (!post.getVideo_link().equals("null")) {
            holder.play_download_btn.setVisibility(View.VISIBLE);
        } else {
            holder.play_download_btn.setVisibility(View.GONE);
        }

        // countLines splits on any line break, so a text with 13 lines counts 13; it is cut to 12
        // lines and gets an underlined read-more label. With 12 lines or fewer, both the minimum
        // and maximum line limits are cleared, so a recycled row that was cut before grows back to
        // full height.
        if (countLines(post.getText()) > 12) {
            holder.post_text.setLines(12);
            holder.read_more.setVisibility(View.VISIBLE);
            holder.read_more.setPaintFlags(holder.read_more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.post_text.setMinLines(0);
            holder.post_text.setMaxLines(Integer.MAX_VALUE);
            holder.read_more.setVisibility(View.GONE);
        }

        if (post.getImage_caption().equals("no text")) {
            holder.image_caption.setVisibility(View.GONE);
        } else {
            holder.image_caption.setVisibility(View.VISIBLE);
            holder.image_caption.setText(post.getImage_caption());
            // A caption longer than two lines is clipped to two with an ellipsis. Shorter captions
            // keep whatever line limit the recycled row had last.
            if (countLines(post.getImage_caption()) > 2) {
                holder.image_caption.setLines(2);
                holder.image_caption.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Comments and share entries are stored as children under the post id, so the counts shown
        // are the child counts of these nodes.
        commentsRef = KattaFirebaseLinks.getCommentRef().child(post.getPostId());
        shareCntRef = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
        // The timestamp is stored as a string of epoch milliseconds and must parse as a long.
        // DateUtils turns it into a phrase relative to now, such as a number of minutes or hours
        // ago.
        long time = Long.parseLong(post.getTimestamp());
        holder.post_timestamp.setText(DateUtils.getRelativeTimeSpanString(time).toString());
        // The row stops following the post it showed before; the new listeners write into this row.
        final Holder rowHolder = holder;
        if (rowHolder.commentsListener != null) {
            rowHolder.commentsRef.removeEventListener(rowHolder.commentsListener);
            rowHolder.shareCntRef.removeEventListener(rowHolder.shareCntListener);
        }
        rowHolder.commentsRef = commentsRef;
        rowHolder.shareCntRef = shareCntRef;
        // addValueEventListener fires once with the current data and again on each change until it
        // is removed, so the count follows live edits. The listener is kept in the Holder so that
        // the next bind of this row can detach it.
        rowHolder.commentsListener = commentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rowHolder.post_num_comments.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Each share is one child under the post's share node, written by sharePost, so this count
        // is the number of recorded shares. onClick later parses this text to predict the next
        // count.
        rowHolder.shareCntListener = shareCntRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rowHolder.share_cnt.setText(Long.toString(dataSnapshot.getChildrenCount()));

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        /* Backgroundimage & Backgroundtext for posts Implement */

        if (!post.getText().equals("no text")) // text post
        {

            // Text posts pick one of six text backgrounds with position % 6; position 8 gives 2,
            // which is backrepeattwo.
            int n = position % 6;
            holder.placeholder_img.setVisibility(View.GONE);
            holder.post_text.setVisibility(View.VISIBLE);
            holder.full_img.setVisibility(View.GONE);
            holder.post_text.setText(post.getText());

            if (n == 0) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeat);
            } else if (n == 1) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeatone);
            } else if (n == 2) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeattwo);
            } else if (n == 3) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeatthree);
            } else if (n == 4) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeatfour);
            } else if (n == 5) {
                holder.post_text.setBackgroundResource(R.drawable.backrepeatfive);
            }
            // Using Color Background for text
            holder.texture_text.setBackgroundColor(context.getResources().getColor(colors[position % 7]));
        }

        else if (!post.getImage().equals("no image") && post.getVideo_link().equals("null")) {
            // An image post without a video gets a 600-pixel-high image area, the placeholder
            // shown until loading finishes, and a hidden text view.
            holder.placeholder_img.setVisibility(View.VISIBLE);
            holder.full_img.setVisibility(View.VISIBLE);
            holder.post_text.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 600);
            holder.full_img.setLayoutParams(layoutParams);
            File file = new File(root, post.getImage_name());
            // The image comes from its URL unless a local copy exists under root and its canonical
            // path stays inside root. A name that resolves outside root also falls back to the
            // URL.
            if (!file.exists() || !isInsideRoot(file)) {
                Picasso.with(context)
                        .load(post.getImage())
                        .into(holder.full_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The callback captures rowHolder, so it hides the placeholder of
                                // the row that requested the image even after the holder field has
                                // moved on to another row.
                                rowHolder.placeholder_img.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 600);
                holder.full_img.setLayoutParams(layoutParams1);
                holder.full_img.setOnClickListener(null);

                // Same path as file above, built by joining strings. The local copy is decoded by
                // Picasso instead of being downloaded.
                final File pic_file = new File(root + "/" + post.getImage_name());
                Picasso.with(context)
                        .load(pic_file)
                        .into(holder.full_img, new Callback() {
                            @Override
                            public void onSuccess() {
                                rowHolder.placeholder_img.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError() {

                            }
                        });


            }
        } else // Video post: show the thumbnail and the play/download state
        {
            // A post with neither text nor a plain image lands here, which includes any post with
            // a video. The thumbnail URL is read from the image field.
            holder.placeholder_img.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 600);
            holder.full_img.setLayoutParams(layoutParams);
            holder.full_img.setVisibility(View.VISIBLE);
            holder.post_text.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(post.getImage())
                    .into(holder.full_img, new Callback() {
                        @Override
                        public void onSuccess() {
                            rowHolder.placeholder_img.setVisibility(View.GONE);
                            // The icon is picked only after the thumbnail arrives: play when the
                            // mp4 is already in root, download otherwise. If the thumbnail fails
                            // to load, the icon keeps whatever the recycled row showed.
                            if (new File(root, post.getImage_name() + ".mp4").exists()) {
                                rowHolder.play_download_btn.setImageResource(R.drawable.play);
                            } else {
                                rowHolder.play_download_btn.setImageResource(R.drawable.download);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }


        // Bookmark state comes from the local database, not from Firebase, so the star reflects
        // this device only. A non-null lookup means the post is saved.
        if (kattaDatabaseAccess.getBookMarkedPost(post.getPostId()) != null) {
            holder.post_bookmark.setBackgroundResource(R.drawable.katta_btn_star_big_on);
        } else {
            holder.post_bookmark.setBackgroundResource(R.drawable.katta_btn_star_big_off);
        }
        // Must run on every bind, because recycled views keep the tag of the position they showed
        // before and onClick maps tags back to posts.
        setTagClickListeners(position);


        final KattaUserDetails author = post.getAuthor();
        // With a null author id neither branch runs, and the delete and follow views keep the
        // visibility the recycled row had.
        if (author.getUser_id() != null) {
            // Only the author sees the delete button, and never a follow button for their own
            // post. The comparison is an exact match of user ids.
            if (author.getUser_id().equals(currentUser.getUser_id())) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.follow_user.setVisibility(View.INVISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
                holder.follow_user.setVisibility(View.VISIBLE);
                // 1) First hit the shared preference to get the value if user is following or not
                if (sharedPreferenceManager.getBoolean(author.getUser_id())) {

                    // This flag is the one followUserTextClicked writes after Firebase confirms
                    // the change. The label therefore matches this device's last successful follow
                    // or unfollow.
                    holder.follow_user.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following, 0, 0, 0);
                    holder.follow_user.setText(context.getString(R.string.following));
                    holder.follow_user.setBackgroundResource(R.drawable.btn_bg_rounded_selected);
                    holder.follow_user.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                } else {
                    holder.follow_user.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow, 0, 0, 0);
                    holder.follow_user.setText(context.getString(R.string.follow));
                    holder.follow_user.setBackgroundResource(R.drawable.btn_bg_border);
                    holder.follow_user.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                }
            }
        }
        holder.user_name.setText(author.getUser_name());
        holder.user_status.setText(author.getStatus());
        // A null profile picture field leaves the image view untouched. The literal no image loads
        // the bundled default picture, which is also the placeholder while a URL loads.
        if (author.getProfile_pic() != null) {
            if (!author.getProfile_pic().equals("no image")) {

                Glide.with(context).load(author.getProfile_pic()).placeholder(R.drawable.profile_image).centerCrop()
                        .into(holder.user_profile_pic);
            } else {
                Glide.with(context).load(R.drawable.profile_image).placeholder(R.drawable.profile_image).centerCrop()
                        .into(holder.user_profile_pic);
            }
        }


        // Reads the holder field assigned above, so this call must stay after the holder lookup.
        fillLikesForUser(post);

        // The image and the profile picture get their own listeners, which capture post and
        // position directly, unlike the tag-based buttons handled in onClick.
        holder.full_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openfullPostActivity(v, post, position);
            }
        });

        holder.user_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfileActivity(v, post.getAuthor());
            }
        });
        return row;


    }

    /**
     * Fills in the like state and the number of likes for the given post.
     */
    private void fillLikesForUser(final KattaPost post) {


        // The icon and count first come from the values cached on the post, so the row shows
        // something before Firebase answers. The listener below then updates the post and the
        // count text.
        if (post.hasUserLikedPost()) {
            holder.post_like.setImageResource(R.drawable.heart_full);
        } else {
            holder.post_like.setImageResource(R.drawable.heart_empty);
        }
        holder.post_num_likes.setText(post.getLikeCountForPosts());
        likesRef = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
        final Holder rowHolder = holder;
        // Detaches the like listener of the post this row showed before, so updates for the old
        // post stop writing into this row.
        if (rowHolder.likesListener != null) {
            rowHolder.likesRef.removeEventListener(rowHolder.likesListener);
        }
        rowHolder.likesRef = likesRef;
        rowHolder.likesListener = likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Long dataSnapShotChildrenCount = dataSnapshot.getChildrenCount();
                    // The like node maps user id to timestamp. Its value is turned into text and
                    // searched for the current user's id, and its child count becomes the like
                    // count; a node holding three users gives 3.
                    if (dataSnapshot.getValue() != null) {
                        if (dataSnapshot.getValue().toString().contains(currentUser.getUser_id())) {
                            // The heart icon is not touched here; the new liked flag appears on
                            // the next bind.
                            post.setUserLikedPostStatus(true);
                            Log.d(TAG, "DataSnapshot Exists....... ..." + dataSnapshot.toString());
                        } else {
                            post.setUserLikedPostStatus(false);
                            Log.d(TAG, "DataSnapshot....... ..." + dataSnapshot.toString());
                        }
                        post.setLikeCountForPosts(Long.toString(dataSnapShotChildrenCount));
                        rowHolder.post_num_likes.setText(post.getLikeCountForPosts());
                    } else {
                        // No like node means zero likes. Only the cached count is reset here; the
                        // text view keeps what was set from the post at the top of this method.
                        post.setLikeCountForPosts("0");
                    }
                } catch (IndexOutOfBoundsException indexOut) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * ON CLICK event for user liked post
     */
    private void userClickedLikedButton(View view, final KattaPost post) {

        // Runs only after onClick has confirmed a network connection. The post's like node maps
        // user ids to timestamps, so a like adds one key and an unlike removes that key, leaving
        // other users' likes in place.
        view.startAnimation(animation);

        FlurryAgent.logEvent(context.getResources().getString(R.string.post_like));
        // The position comes from the tag set in setTagClickListeners and is used here only in the
        // failure message.
        final int position = (Integer) view.getTag();
        LinearLayout layout = (LinearLayout) view.getParent();
        ImageView likeImage = (ImageView) layout.getChildAt(0);
        TextView likeCountText = (TextView) layout.getChildAt(1);

        Log.d(TAG, "What is the likes get postiion... " + position + " " + post.hasUserLikedPost() + " " + post.getPostId());
        // The branch follows the cached liked flag, which the like listener keeps in step with
        // Firebase.
        if (post.hasUserLikedPost()) {
            DatabaseReference dref = KattaFirebaseLinks.getLikeRef().child(post.getPostId()).child(currentUser.getUser_id());
            dref.removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        // The flag changes only after the server confirms. notifyDataSetChanged
                        // then rebinds the rows so the heart icon redraws from the new flag.
                        post.setUserLikedPostStatus(false);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Failed to update like" + position, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            DatabaseReference dref = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
            final HashMap<String, Object> likeEntry = new HashMap<>();
            key = dref.push().getKey();
            Long timestamp = System.currentTimeMillis();
            likeEntry.put(currentUser.getUser_id(), timestamp);
            // updateChildren merges the single user-id entry into the node instead of replacing
            // the node.
            dref.updateChildren(likeEntry, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        post.setUserLikedPostStatus(true);
                        // This is the like count cached on the post by the like listener. A
                        // notification request goes out when it reads 1, 10, 50 or 100 or is
                        // empty, and only when the liker is not the author.
                        String strCount = post.getLikeCountForPosts();
                        System.out.println("Like Notification count " + strCount);
                        // [START SEND NOTIFICATION TO USER WHEN LIKE COUNT MATCHES ONE OF THE BELOW VALUES]
                        if ((strCount.equalsIgnoreCase("1") || strCount.equalsIgnoreCase("10") || strCount.equalsIgnoreCase("50") || strCount.equalsIgnoreCase("100") || strCount.equalsIgnoreCase(""))
                                && !(post.getAuthor().getUser_id()).equalsIgnoreCase(currentUser.getUser_id())) {
                            likeNotification(post.getPostId());
                            System.out.println("Like Notification if statement");
                            // NOTIFY THE AUTHOR THAT THE LOGGED IN USER LIKED THE POST
                        }
                        // [END SEND NOTIFICATION TO USER WHEN LIKE COUNT MATCHES ONE OF THE BELOW VALUES]
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Failed to update like" + position, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Every view routed here carries its row position as an Integer tag, set in
        // setTagClickListeners. The post is looked up at that index, so the list and the bound
        // rows must agree on positions.
        final int position = (Integer) v.getTag();
        final KattaPost post = postList.get(position);

        switch (v.getId()) {

            case R.id.user_name:
                openUserProfileActivity(v, post.getAuthor());
                break;
            case R.id.delete:
                deletePostFromFirebase(post.getPostId());
                break;
            case R.id.post_text:
                openfullPostActivity(v, post, position);
                break;
            case R.id.post_like:
                // Likes and shares are refused without a network connection. Comments, follows and
                // bookmarks proceed either way.
                if (networkConnection.isNetworkAvailable()) {
                    userClickedLikedButton(v, post);
                } else {
                    Toast.makeText(context, context.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.post_comment:
                addCommentToPost(v, post);
                break;

            case R.id.post_share:
                if (networkConnection.isNetworkAvailable()) {

                    // The share count view is found through the clicked button's parent. Its text
                    // must hold the decimal count written by the share listener in getView.
                    TextView shareCount = (TextView) ((View) v.getParent()).findViewById(R.id.share_cnt);
                    // The next count is the shown count plus one. A shown 9 gives 10, which is in
                    // the list below, so the author gets a share notification unless the sharer is
                    // the author.
                    String strCount = Integer.toString(Integer.parseInt(shareCount.getText().toString()) + 1);
                    System.out.println("Share Notification count " + strCount);
                    if ((strCount.equalsIgnoreCase("1") || strCount.equalsIgnoreCase("2") || strCount.equalsIgnoreCase("3") || strCount.equalsIgnoreCase("10") || strCount.equalsIgnoreCase("50") || strCount.equalsIgnoreCase("100"))
                            && !(post.getAuthor().getUser_id()).equalsIgnoreCase(currentUser.getUser_id())) {
                        shareNotification(post.getPostId());
                        System.out.println("Share Notification if statement");
                    }

                    // The notification request is queued before the share runs, whether or not the
                    // share itself then succeeds.
                    sharePost((ImageView) v, post);
                } else {
                    Toast.makeText(context, context.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.follow_user:
                // A post without an author object ignores the click.
                if (post.getAuthor() != null) {
                    String authorUserId = post.getAuthor().getUser_id();
                    followUserTextClicked(v, authorUserId);
                }
                break;

            case R.id.play_download_btn:
                // The mp4 name is the post's image name plus the extension. A download starts when
                // that file is missing or resolves outside root; otherwise the video plays.
                file_mp4 = new File(root, post.getImage_name() + ".mp4");
                if (!file_mp4.exists() || !isInsideRoot(file_mp4)) {
                    downloadVideoFromFirebase(post.getImage_name(), (ImageView) v);
                } else {
                    System.out.println("Play video");
                    // Playback is handed to KattaVideoDialog, which receives the image name under
                    // the key uri and is shown through the activity's support fragment manager.
                    manager = context.getSupportFragmentManager();
                    dialog = new KattaVideoDialog();
                    Bundle b = new Bundle();
                    b.putString("uri", post.getImage_name());
                    dialog.setArguments(b);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
                    dialog.show(manager, "dialog");
                }
                break;
            // [END CASE WHERE USER CLICK ON THE VIDEO BUTTON ]
            // [START CASE WHROE USER CLICKED ON THE BOOKMARK BUTTON TO SAVE IN THE OFFLINE MODE]
            case R.id.post_bookmark:
                // No local record means the click saves the post; an existing record means the
                // click removes it.
                if (kattaDatabaseAccess.getBookMarkedPost(post.getPostId()) == null) {
                    kattaDatabaseAccess.addPostBookmark(post);
                    v.setBackgroundResource(R.drawable.btn_star_big_off);
                    Toast.makeText(context, "बुकमार्क मध्ये जोडले  ", Toast.LENGTH_SHORT).show();
                    FlurryAgent.logEvent(context.getString(R.string.flurry_post_added_bookmark));
                } else {
                    kattaDatabaseAccess.deleteBookmarkPost(post.getPostId());
                    v.setBackgroundResource(R.drawable.btn_star_big_on);
                    Toast.makeText(context, "बुकमार्क मधून काढले  ", Toast.LENGTH_SHORT).show();
                }
                // Rebinding all rows redraws each star from the database state that getView reads.
                notifyDataSetChanged();
                break;


        }

    }

    /**
     * This method is to follow and un follow some user.
     *
     * @param view
     * @param authorUserId
     */
    private void followUserTextClicked(View view, final String authorUserId) {
        // The parent is cast to LinearLayout, and the view at index 2 is taken as the follow
        // label, so the row layout must keep that order.
        LinearLayout layout = (LinearLayout) view.getParent();
        final int position = (Integer) view.getTag();
        final TextView textViewFollow = (TextView) layout.getChildAt(2);
        // 1) First hit the shared preference to get the value of if user is following or not
        if (sharedPreferenceManager.getBoolean(authorUserId)) {

            // User is already following so click on the follow to un follow the particular user
            // 1.) First delete it from the Firebase, from the author's followers and my following
            KattaFirebaseLinks.getFollowerRef().child(authorUserId).child(currentUser.getUser_id()).removeValue();
            DatabaseReference databaseReference = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("following/" + authorUserId);
            // Only this second removal reports back. Once it succeeds, the preference flag and the
            // label switch to not following. The followers removal above runs without waiting and
            // reports nothing.
            databaseReference.removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        // 2.) Set the shared preference value to false
                        sharedPreferenceManager.setBoolean(authorUserId, false);
                        textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow, 0, 0, 0);
                        textViewFollow.setText(context.getString(R.string.follow));
                        textViewFollow.setBackgroundResource(R.drawable.btn_bg_border);
                        textViewFollow.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                    } else {
                        Toast.makeText(context, "Failed to update like" + position, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            //Here User clicked the follow button and not having the value in the sharedPreference so is not following so firstly follow the user
            //1) Follow the user by adding value to firebase, in the author's followers and my following
            KattaFirebaseLinks.getFollowerRef().child(authorUserId).child(currentUser.getUser_id()).setValue(true);
            DatabaseReference databaseReference = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("following/" + authorUserId);
            // Mirrors the unfollow path. The followers entry is set without waiting, and only the
            // success of this write sets the preference, swaps the label and sends the follow
            // notification. On failure nothing local changes.
            databaseReference.setValue(true, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // After that update the shared preference to true
                    sharedPreferenceManager.setBoolean(authorUserId, true);
                    textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following, 0, 0, 0);
                    textViewFollow.setText(context.getString(R.string.following));
                    textViewFollow.setBackgroundResource(R.drawable.btn_bg_rounded_selected);
                    textViewFollow.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                    // FOLLOW NOTIFICATION CALL
                    followNotification(authorUserId, currentUser.getUser_id());

                }
            });
        }

    }

    public void deletePostFromFirebase(final String postId) {
        // Reachable only from the delete button, which getView shows only to the post's author.
        // Removing the post from the current user's posts node therefore targets that author.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_post))
                .setMessage(context.getResources().getString(R.string.delete_post_text))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Here delete it from the firebase like if user is the author

                        //1.)  In Posts Child
                        DatabaseReference postsRef = KattaFirebaseLinks.getPostRef().child(postId);
                        // All five removals are fired without waiting on any of them. The toast
                        // and the rebind follow immediately, whatever the outcome.
                        postsRef.removeValue();

                        //2.) In Likes Child
                        DatabaseReference likesRef = KattaFirebaseLinks.getLikeRef().child(postId);
                        likesRef.removeValue();
                        //3.) In Comments Child
                        DatabaseReference commentsRef = KattaFirebaseLinks.getCommentRef().child(postId);
                        commentsRef.removeValue();
                        //4.) In Shared Users count Ref
                        DatabaseReference shareRef = KattaFirebaseLinks.getShareCountRef().child(postId);
                        shareRef.removeValue();
                        //5.) Delete from the User details within the user Table
                        DatabaseReference userPostRef = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("posts").child(postId);
                        userPostRef.removeValue();

                        Toast.makeText(context, context.getResources().getString(R.string.post_deleted_successfully), Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();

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


    @Override
    public boolean isEmpty() {
        // Reports non-empty whatever getCount returns.
        return false;
    }

    public void sharePost(ImageView v, KattaPost post) {

        // Handles three cases. A post whose image name is the fixed text-post name shares only its
        // text. A post with a video link shares its downloaded mp4 if one exists. Any other post
        // shares its image file. Every case targets one messaging app package and adds the app
        // name and a store link built from the package name.
        v.startAnimation(animation);

        FlurryAgent.logEvent(context.getResources().getString(R.string.post_share));

        /*
         *  This condition to check if the post is of type text then send the only text to the user.
         */
        if (post.getImage_name().equals("abc.png")) {


            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");
            String link = "\n\n" + context.getResources().getString(R.string.app_name) + " " + "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Dpost_share";
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, post.getText() + link);
            try {
                // If no activity handles the intent, startActivity throws and the catch shows the
                // not-installed message. No share is recorded, because the delayed write is
                // scheduled only after a successful start.
                whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(whatsappIntent);
                //ADD TO THE FIREBASE FOR IF THE SHARED HAPPENED
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Three seconds after the share activity starts, a push-key child set to
                        // true is added under the post's share node. The share-count listener in
                        // getView then shows the new total.
                        DatabaseReference dref = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
                        final HashMap<String, Object> shareEntry = new HashMap<>();
                        key = dref.push().getKey();
                        shareEntry.put(key, true);
                        dref.updateChildren(shareEntry, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            }
                        });
                    }
                }, 3000);

            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
            }

        } else {
            // This condition is to check if the post is of type video then send the video as well
            // This condition is to check that if file exists in our local phone or not
            if (!post.getVideo_link().equals("null")) {
                File file = new File(root, post.getImage_name() + ".mp4");
                // Sharing a video needs the mp4 already downloaded inside root. Otherwise nothing
                // is shared and no share is recorded.
                if (file.exists() && isInsideRoot(file)) {
                    System.out.println("Video File Exists");
                    String type = "video";
                    String mediaPath = root + "/" + post.getImage_name() + ".mp4";
                    createIntent(type, mediaPath);
                } else {
                    System.out.println("Video File Does Not Exists");
                }
            } else {
                // It is a case where user need to share the post of type image and text.Share it to third part apps
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("image/jpeg");
                String link = "\n\n" + context.getResources().getString(R.string.app_name) + " " + "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Dpost_share";
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);

                try {
                    // The image is attached only when its path stays inside root; otherwise the
                    // intent carries just the link text.
                    if (isInsideRoot(new File(root, post.getImage_name()))) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(root, post.getImage_name())));
                    }
                    //Target whatsapp:
                    context.startActivity(shareIntent);
                    //ADD TO THE FIREBASE FOR IF THE SHARED HAPPENED
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            DatabaseReference dref = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
                            final HashMap<String, Object> shareEntry = new HashMap<>();
                            key = dref.push().getKey();
                            shareEntry.put(key, true);
                            dref.updateChildren(shareEntry, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                }
                            });
                        }
                    }, 3000);
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
                }
                holder.full_img.setDrawingCacheEnabled(false);
            }
        }
    }


    private void createIntent(String type, String mediaPath) {
        // Builds a share intent that carries the media file as a file URI, plus the same app name
        // and store link text used by the other shares. Unlike sharePost, it records no share
        // count.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.setPackage("com.whatsapp");
        File media = new File(mediaPath);
        Uri uri = Uri.fromFile(media);
        String link = "\n\n" + context.getResources().getString(R.string.app_name) + " " + "\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&referrer=utm_source%3Dpost_share";
        share.putExtra(Intent.EXTRA_TEXT, link);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT).show();
        }

    }


    private void addCommentToPost(View v, final KattaPost post) {

        // Plays the button animation, then opens the comments screen with the post id and the
        // author's id as extras.
        v.startAnimation(animation);
        Intent i = new Intent(context, KattaCommentsActivity.class);
        i.putExtra("post_key", post.getPostId());
        i.putExtra("author_id", post.getAuthor().getUser_id());
        context.startActivity(i);
    }

    private void openUserProfileActivity(View v, final KattaUserDetails userDetails) {
        FlurryAgent.logEvent(context.getResources().getString(R.string.post_comment));
        // The author is passed as a Gson JSON string under author, so the receiving activity must
        // parse it back into the same type.
        Intent i = new Intent(context, KattaUserProfileActivity.class);
        Gson gson = new Gson();
        String author = gson.toJson(userDetails);
        i.putExtra("author", author);
        context.startActivity(i);

    }

    private void openfullPostActivity(View v, KattaPost post, int position) {

        // Passes the author and the post as JSON strings, plus the list position. The serialised
        // post already carries the sentinel values and cached like state set during binding.
        Intent i = new Intent(context, KattaFullPostActivity.class);
        Gson gson = new Gson();
        String author = gson.toJson(post.getAuthor());
        String postString = gson.toJson(post);
        i.putExtra("author", author);
        i.putExtra("post", postString);
        i.putExtra("position", position);
        context.startActivity(i);

    }

    private void openCategoryWiseListActivity(KattaPost post) {
        Intent i = new Intent(context, KattaCategoryWiseListActivity.class);
        i.putExtra("subcat", post.getMain_cat());
        context.startActivity(i);
    }

    /**
     * Set the callback clicks here to a given Post
     */
    private void setTagClickListeners(final int position) {

        // Each of these nine views gets its row position as a tag and this adapter as its
        // listener. onClick relies on both, and a view left out here would keep the tag of an
        // earlier row.
        holder.post_like.setTag(position);
        holder.post_like.setOnClickListener(this);
        holder.post_comment.setTag(position);
        holder.post_comment.setOnClickListener(this);
        holder.post_share.setTag(position);
        holder.post_share.setOnClickListener(this);
        holder.user_name.setTag(position);
        holder.user_name.setOnClickListener(this);
        holder.play_download_btn.setTag(position);
        holder.play_download_btn.setOnClickListener(this);
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(this);
        holder.follow_user.setTag(position);
        holder.follow_user.setOnClickListener(this);
        holder.post_text.setTag(position);
        holder.post_text.setOnClickListener(this);
        holder.post_bookmark.setTag(position);
        holder.post_bookmark.setOnClickListener(this);
    }

    //By USING VOLLEY LIBRARY
    private void likeNotification(String postId) {


        //BY USING VOLLEY LIBRARY
        Map<String, String> params = new HashMap<>();
        // Sends the post id, the liker's id and name, and the app name as title in a Volley POST
        // built with CustomRequest. The response is only logged.
        params.put("post_id", postId);
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", context.getString(R.string.app_name));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.example/apps/cross_promotion/mjokes/notification/".concat("postlike") ,params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        /**
                         * No Need to add anything
                         */
                        System.out.println("Like Notification " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());

            }
        });
        // The request joins the application-wide queue with a tag, so requests of one kind can be
        // cancelled together by that tag.
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_like);
        //[END BY USING VOLLEY LIBRARY]
    }

    //By USING VOLLEY LIBRARY
    private void shareNotification(String postId) {

        //BY USING VOLLEY LIBRARY
        Map<String, String> params = new HashMap<>();
        // Same form as the like notification, sent for a share to its own endpoint path and with
        // its own tag.
        params.put("post_id", postId);
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", context.getString(R.string.app_name));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.example/apps/cross_promotion/mjokes/notification/".concat("postshare"), params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        /**
                         * No Need to add anything
                         */
                        System.out.println("Share Notification" + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());

            }
        });
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_share);
        //[END BY USING VOLLEY LIBRARY]
    }

    /**
     * Counts lines by splitting on CRLF, CR or LF. Java's split drops trailing empty strings, so a
     * final newline adds nothing: a\nb\n gives 2, and an empty string gives 1.
     */
    private static int countLines(String str) {
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    private boolean isInsideRoot(File file) {
        try {
            // Resolves both paths canonically, so dot-dot segments and links are followed before
            // comparing. With root /x, the name ../y.png resolves to /y.png and fails the prefix
            // test.
            String base = new File(root).getCanonicalPath();
            // The trailing separator stops a sibling folder whose name merely begins with the
            // root's name, and root itself fails too. Any IOException counts as outside.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    void downloadVideoFromFirebase(final String filename, final ImageView playButton) {
        // A non-cancelable progress dialog stays up until a callback below dismisses it, and every
        // exit path does dismiss it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setMessage(context.getString(R.string.downloading_video));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        System.out.println("File downloadVideoFromFirebase method");
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Storage retries a failed transfer for at most 2000 ms before reporting failure.
        storage.setMaxDownloadRetryTimeMillis(2000);
        StorageReference storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example");// bucket name
        // The remote object is named by the bare file name under the marathi_jokes folder, while
        // the local copy gets .mp4 appended.
        final StorageReference videoRef = storageRef.child("marathi_jokes/" + filename); // file name

        // Metadata is fetched first, so a missing object fails here with the try-again message
        // before any local file is created or deleted.
        videoRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                Log.d(TAG, "getMetadata()...." + storageMetadata.getSizeBytes());
                // mkdirs does nothing when the folder already exists. If root is still not a
                // directory afterwards, the download is abandoned.
                File myDir = new File(root);
                myDir.mkdirs();
                File localFile = null;
                if (myDir.isDirectory()) {
                    localFile = new File(myDir, filename + ".mp4");
                    if (!isInsideRoot(localFile)) {
                        mProgressDialog.dismiss();
                        return;
                    }
                    // An existing copy is deleted before the new download writes the file.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                } else {
                    mProgressDialog.dismiss();
                    return;
                }

                videoRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // The button passed in from onClick switches to play. The rebind lets
                        // getView pick play for the row, since the file now exists.
                        playButton.setImageResource(R.drawable.play);
                        mProgressDialog.dismiss();
                        notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.d(TAG, "addOnFailureListener...." + exception.getMessage());
                        // On a failed transfer the reason only goes to the log, and the user sees
                        // no message.
                        mProgressDialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Uh-oh, an error occurred!
                mProgressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * By using volley library call the followers notification url
     *
     * @param author_user_id
     * @param my_user_id
     */
    private void followNotification(final String author_user_id, String my_user_id) {

        //BY USING VOLLEY LIBRARY

        Map<String, String> params = new HashMap<>();
        // Here user_id is the followed author, who receives the notification, while follower_id
        // and user_name describe the current user.
        params.put("user_id", author_user_id);
        params.put("user_name", currentUser.getUser_name());
        params.put("follower_id", my_user_id);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://api.example/apps/cross_promotion/mjokes/notification/".concat("follower"), params, new Response.Listener<JSONObject>() {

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
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_follow);
        //[END BY USING VOLLEY LIBRARY]
    }


    /**
     * Caches one row's child views so recycled rows skip the findViewById lookups. It also carries
     * the Firebase listeners attached for the post the row currently shows.
     */
    static class Holder {
        TextView user_name;
        TextView user_status;
        TextView post_num_likes;
        TextView post_num_comments;
        TextView post_timestamp;
        TextView share_cnt;
        TextView post_text;
        TextView read_more;
        TextView image_caption;
        ImageView post_like;
        ImageView delete;
        ImageView post_comment;
        ImageView play_download_btn;
        ImageView post_share;
        ImageView full_img;
        ImageView placeholder_img; // This is for early empty place holder for image view
        ImageView post_bookmark;
        CircleImageView user_profile_pic;
        public TextView follow_user;
        RelativeLayout texture_text;
        // The lasting listeners of the post the row shows, removed when the row shows another
        DatabaseReference commentsRef;
        DatabaseReference shareCntRef;
        DatabaseReference likesRef;
        ValueEventListener commentsListener;
        ValueEventListener shareCntListener;
        ValueEventListener likesListener;

    }
}
