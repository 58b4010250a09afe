/*
 * Binds a live feed of posts from a Firebase query into a RecyclerView, with an optional profile
 * header row and a loading footer row. Each post row shows its author, its text, image or video
 * content, and live like, comment and share counts read from separate database nodes. When a
 * recycled row shows another post, its per-row listeners are swapped. A single click handler reads
 * the row position stored as a tag on each view and dispatches by view id to like, share, comment,
 * follow, bookmark, delete or play. Likes, shares and follows are written to the database and may
 * queue notification POSTs through Volley. Videos are downloaded from Firebase Storage into a
 * local folder, which the display and share code also check.
 */
package com.solvavel.navra_bayko_jokes.adapter;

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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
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
import com.solvavel.navra_bayko_jokes.KattaEditProfileActivity;
import com.solvavel.navra_bayko_jokes.KattaFollowFollowingActivity;
import com.solvavel.navra_bayko_jokes.KattaFullPostActivity;
import com.solvavel.navra_bayko_jokes.KattaUserProfileActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.KattaProfilePictureDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends FirebaseRecyclerAdapter so the rows follow the query, and implements the click listener
 * that every tagged post view shares.
 */
public class KattaPostRecyclerAdapter extends FirebaseRecyclerAdapter<KattaPost, RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = KattaPostRecyclerAdapter.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. The header
     * layout, the loading layout and the post layout each map to one code.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static RecyclerView mRecyclerView = null;
    /**
     * Local folder under external storage that every file check here uses. Image posts are looked
     * up as root/<image_name>, videos as root/<image_name>.mp4, and downloads are written into it.
     */
    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";
    /**
     * Seven background colors for text posts, picked by position % 7, so position 9 gets index 2
     * (back2).
     */
    int[] colors = {R.color.back, R.color.back1, R.color.back2, R.color.back3, R.color.back4, R.color.back5, R.color.back6};
    private AppCompatActivity context;
    /**
     * Row most recently passed through populateViewHolder; sharePost's image branch works on this
     * row.
     */
    private PostViewHolder viewHolder;
    /**
     * General database handle. The follow and header-count methods reassign it to whichever node
     * they write or read, so it holds the node used last.
     */
    private DatabaseReference databaseReference;
    /**
     * Volley request tags, one per notification kind, passed along with each request when it is
     * queued.
     */
    private static String tag_json_obj_like = "tag_json_obj_like";
    private static String tag_json_obj_share = "tag_json_obj_share";
    private static String tag_json_obj_follow = "tag_json_obj_follow";
    /**
     * Variable to store Location of : user's liked posts, comment count, share count
     */
    private DatabaseReference likesRef;
    private DatabaseReference commentsRef;
    private DatabaseReference shareCntRef;
    /**
     * Current user ref to deal with current user details
     */
    private KattaAuthor currentUser;
    /**
     * Used to display UI animations
     */
    private Animation animation;
    /**
     * Check internet connection is there or not
     */
    private NetworkConnection networkConnection;
    /**
     * Local database access for bookmarked posts
     */
    private KattaDatabaseAccess kattaDatabaseAccess;
    /**
     * Used to make use of SharedPreferences
     */
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Delays the share count update
     */
    private Handler handler = new Handler();
    /**
     * Push key generated during likes and shares; the delayed share runnables use it as the child
     * name of each new share entry.
     */
    private String key;
    /**
     * When non-null, a null item is shown as the loading footer, and binding position 0 calls
     * onLoadMore.
     */
    OnLoadMoreListener loadMoreListener;
    /**
     * Contains details about author of the profile shown in the header
     */
    private KattaAuthor kattaAuthorForHeader;
    /**
     * Follower ids of the profile shown in the header
     */
    ArrayList<String> followers = new ArrayList<>();
    /**
     * Following ids of the profile shown in the header
     */
    ArrayList<String> following = new ArrayList<>();
    /**
     * The header's lasting follower and following listeners, removed before the header is bound again
     */
    private DatabaseReference followersRef;
    private DatabaseReference followingRef;
    private ChildEventListener followersListener;
    private ChildEventListener followingListener;
    /**
     * Show header in list
     */
    private boolean showHeaderInList;
    /**
     * Model per post id, filled in onBindViewHolder with the first model bound for each id and
     * never replaced. fillLikesForUser and the like click both read and write like state on this
     * stored object, so the liked state set by the live listener is the one the like button
     * toggles.
     */
    HashMap<String, KattaPost> postHashMap = new HashMap<>();

    /**
     * Reads the signed-in user from the JSON stored under "user_data". Every ownership, like,
     * follow and delete step below uses that user's id, so the value must be stored before the
     * adapter is built. The adult-post flag is handed to loadAdultCategoryAsWell.
     */
    public KattaPostRecyclerAdapter(AppCompatActivity context, Class modelClass,
                                    int modelLayout, Class viewHolderClass,
                                    Query ref, RecyclerView recyclerView, boolean showAdultPost) {
        // Hands the model type, layout, holder type and query to FirebaseRecyclerAdapter, which
        // supplies getItem and getRef for each position used below.
        super(modelClass, modelLayout, viewHolderClass, ref);
        this.context = context;

        sharedPreferenceManager = new SharedPreferenceManager(context);
        Gson gson = new Gson();
        String json = sharedPreferenceManager.getString("user_data");
        currentUser = gson.fromJson(json, KattaAuthor.class);

        mRecyclerView = recyclerView;
        animation = AnimationUtils.loadAnimation(context, R.anim.back_to_front_animation);
        networkConnection = new NetworkConnection(context);
        kattaDatabaseAccess = KattaDatabaseAccess.getInstance(context);

        loadAdultCategoryAsWell(showAdultPost);

        databaseReference = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.katta_list_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {

            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.katta_row_load, parent, false);
            viewHolder = new FooterViewHolder(v);

        } else if (viewType == TYPE_ITEM) {

            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.katta_home_fragment_item, parent, false);
            viewHolder = new PostViewHolder(v);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        try {

            if (viewHolder instanceof PostViewHolder) {

                // Defaults are set before display. The string "null" marks a post without video,
                // "no text" a post without caption, and a placeholder author stands in for a
                // missing one. Later checks compare against these strings rather than against
                // null.
                KattaPost model = getItem(position);
                model.setPostId(getRef(position).getKey());
                if (model.getVideo_link() == null) {
                    model.setVideo_link("null");
                }
                if (model.getImage_caption() == null) {
                    model.setImage_caption("no text");
                }
                // The like count starts at "0" here; the live listener in fillLikesForUser
                // replaces the count on the cached object once like data arrives.
                model.setLikeCountForPosts("0");
                if (model.getAuthor() == null) {
                    KattaUserDetails userDetails = new KattaUserDetails("#", "", "", "@");
                    model.setAuthor(userDetails);
                }

                // Only the first model for an id enters the map, so like state stored on it
                // survives later binds of the same post.
                if (!postHashMap.containsKey(model.getPostId())) {
                    postHashMap.put(model.getPostId(), model);
                    Log.d(TAG, "Added to hashmap" + model.getPostId());
                }

                Log.d(TAG, postHashMap.get(model.getPostId()).toString());

                // populateViewHolder reads this post back from postHashMap through
                // fillLikesForUser, so the put above has to come first or no entry is found.
                populateViewHolder(viewHolder, model, position);

            } else if (viewHolder instanceof FooterViewHolder) {

                FooterViewHolder loadingViewHolder = (FooterViewHolder) viewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);

            } else if (viewHolder instanceof HeaderViewHolder) {

                // The header is rebuilt on every bind. The follower and following listeners are
                // replaced, and the three counts are read from the database again.
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                setProfilePictureNameStatus(headerViewHolder, kattaAuthorForHeader);
                getUserFollowers(kattaAuthorForHeader);
                getUserFollowing(kattaAuthorForHeader);
                setFollowerCount(headerViewHolder, kattaAuthorForHeader);
                setFollowingCount(headerViewHolder, kattaAuthorForHeader);
                setPostCount(headerViewHolder, kattaAuthorForHeader);

            }

        } catch (Exception e) {
            // Any exception while binding, such as a non-numeric timestamp, is printed, and the
            // rest of this row's setup is left undone.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 && isHeaderSet() ? TYPE_HEADER : getItem(position) == null && loadMoreListener != null ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Stores the visibility flag and the profile parsed from JSON, which onBindViewHolder uses for
     * the header row, and then calls addHeaderToList.
     */
    public void setHeader(boolean showHeader, String json) {
        showHeaderInList = showHeader;
        Gson gson = new Gson();
        kattaAuthorForHeader = gson.fromJson(json, KattaAuthor.class);
        addHeaderToList();
    }

    public boolean isHeaderSet() {
        return showHeaderInList;
    }

    @Override
    protected void populateViewHolder(RecyclerView.ViewHolder viewHolderParam, final KattaPost model, final int position) {

        Log.d(TAG, "KEY .. " + position + " " + getRef(position).getKey());
        model.setPostId(getRef(position).getKey());

        // Keeps this row in the shared field as well as passing it to the setters.
        viewHolder = (PostViewHolder) viewHolderParam;

        if (model.getVideo_link() == null) {
            model.setVideo_link("null");
        }

        if (model.getImage_caption() == null) {
            model.setImage_caption("no text");
        }

        setUserDetails(viewHolder, model, position);
        setDeleteOrFollowButton(viewHolder, model, position);
        setReadMoreTextView(viewHolder, model, position);
        setVideoButtons(viewHolder, model, position);
        setImageCaptionTextView(viewHolder, model, position);
        setPost(viewHolder, model, position);
        setPostTimestamp(viewHolder, model, position);
        setCommentsCount(viewHolder, position);
        setShareCount(viewHolder, model, position);
        fillLikesForUser(viewHolder, model.getPostId());
        checkIfPostBookMarked(viewHolder, model.getPostId());
        setTagClickListeners(viewHolder, position);

        // This listener is set after setPost, so it is the one the image keeps. Still posts open
        // the full post, and video posts play or download.
        viewHolder.postImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "viewHolder.postImageView.setOnClickListener");
                if (model.getVideo_link() != null) {
                    if (model.getVideo_link().equalsIgnoreCase("null")) {
                        openfullPostActivity(model, position);
                    } else {
                        playVideoDownLoadButtonClicked(model, v);
                    }
                } else {
                    openfullPostActivity(model, position);
                }
            }
        });

        viewHolder.userProfilePictureCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfileActivity(model.getAuthor());
            }
        });

        // Binding the row at position 0 asks for more posts and passes that row's key, unless
        // checkIfLoaderIsVisible reports true.
        if (position == 0 && !checkIfLoaderIsVisible()) {
            boolean isLoaderVisible =  loadMoreListener != null;
            Log.d(TAG, "POSITION.. " + position + " " + getItemCount() + " is " + isLoaderVisible);
            if (isLoaderVisible) {
                loadMoreListener.onLoadMore(getRef(position).getKey());
                Log.d(TAG, "previousChildKey onChildAdded isLoaderVisible aa loadMoreCalled");
            }
        }
    }

    /**
     * The star reflects whether the local database holds a bookmark for this id. The bookmark
     * click calls notifyDataSetChanged, so this runs again and redraws the star.
     */
    private void checkIfPostBookMarked(PostViewHolder viewHolder, String postId) {
        if (kattaDatabaseAccess.getBookMarkedPost(postId) != null) {
            viewHolder.postBookmarkImageView.setBackgroundResource(R.drawable.katta_btn_star_big_on);
        } else {
            viewHolder.postBookmarkImageView.setBackgroundResource(R.drawable.katta_btn_star_big_off);
        }
    }

    /**
     * Each tappable view carries the bind position as its tag and this adapter as its listener.
     * onClick reads the tag back to find the post, so a tag is only as current as the row's last
     * bind.
     */
    private void setTagClickListeners(PostViewHolder postViewHolder, int position) {

        postViewHolder.postLikeImageView.setTag(position);
        postViewHolder.postLikeImageView.setOnClickListener(this);

        postViewHolder.postShareImageView.setTag(position);
        postViewHolder.postShareImageView.setOnClickListener(this);

        postViewHolder.postCommentImageView.setTag(position);
        postViewHolder.postCommentImageView.setOnClickListener(this);

        postViewHolder.postTextView.setTag(position);
        postViewHolder.postTextView.setOnClickListener(this);

        postViewHolder.userNameTextView.setTag(position);
        postViewHolder.userNameTextView.setOnClickListener(this);

        postViewHolder.userStatusTextView.setTag(position);
        postViewHolder.userStatusTextView.setOnClickListener(this);

        postViewHolder.followUserTextView.setTag(position);
        postViewHolder.followUserTextView.setOnClickListener(this);

        postViewHolder.postBookmarkImageView.setTag(position);
        postViewHolder.postBookmarkImageView.setOnClickListener(this);

        postViewHolder.postDeleteImageView.setTag(position);
        postViewHolder.postDeleteImageView.setOnClickListener(this);

        postViewHolder.postVideoPlayImageView.setTag(position);
        postViewHolder.postVideoPlayImageView.setOnClickListener(this);
    }

    /**
     * Shows the number of children under this post's share node, live. Each share recorded by
     * sharePost pushes one child, so the shown count rises by one per recorded share.
     */
    public void setShareCount(PostViewHolder viewHolder, final KattaPost model, final int position) {

        shareCntRef = KattaFirebaseLinks.getShareCountRef().child(getRef(position).getKey());
        // The row stops following the post it showed before.
        if (viewHolder.shareCntListener != null) {
            viewHolder.shareCntRef.removeEventListener(viewHolder.shareCntListener);
        }
        viewHolder.shareCntRef = shareCntRef;
        viewHolder.shareCntListener = shareCntRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                viewHolder.postShareTextView.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Follows the same pattern as setShareCount. The row's previous comments listener is removed,
     * and the new one shows the child count of this post's comments node, so three comment entries
     * show "3".
     */
    public void setCommentsCount(final PostViewHolder viewHolder, int position) {
        commentsRef = KattaFirebaseLinks.getCommentRef().child(getRef(position).getKey());
        if (viewHolder.commentsListener != null) {
            viewHolder.commentsRef.removeEventListener(viewHolder.commentsListener);
        }
        viewHolder.commentsRef = commentsRef;
        viewHolder.commentsListener = commentsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                viewHolder.postCommentsTextView.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Own posts get the delete icon and an invisible follow view, which still keeps its space.
     * Other posts hide delete entirely and show follow. The follow state comes from the boolean
     * stored under the author's id in shared preferences, which the follow and unfollow methods
     * write after their database writes.
     */
    private void setDeleteOrFollowButton(PostViewHolder viewHolder, KattaPost model, int position) {
        KattaUserDetails author = model.getAuthor();
        if (author != null) {
            if (author.getUser_id().equals(currentUser.getUser_id())) {
                viewHolder.postDeleteImageView.setVisibility(View.VISIBLE);
                viewHolder.followUserTextView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.postDeleteImageView.setVisibility(View.GONE);
                viewHolder.followUserTextView.setVisibility(View.VISIBLE);

                if (sharedPreferenceManager.getBoolean(author.getUser_id())) {
                    viewHolder.followUserTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following, 0, 0, 0);
                    viewHolder.followUserTextView.setText(context.getString(R.string.following));
                    viewHolder.followUserTextView.setBackgroundResource(R.drawable.btn_bg_rounded_selected);
                    viewHolder.followUserTextView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    viewHolder.followUserTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow, 0, 0, 0);
                    viewHolder.followUserTextView.setText(context.getString(R.string.follow));
                    viewHolder.followUserTextView.setBackgroundResource(R.drawable.btn_bg_border);
                    viewHolder.followUserTextView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                }
            }
        }
    }

    /**
     * The string "no image" marks an author without a picture; Glide then loads the bundled
     * profile drawable instead of a URL.
     */
    private void setUserDetails(PostViewHolder viewHolder, KattaPost model, int position) {
        KattaUserDetails author = model.getAuthor();
        if (author != null) {
            viewHolder.userNameTextView.setText(author.getUser_name());
            viewHolder.userStatusTextView.setText(author.getStatus());

            if (!author.getProfile_pic().equals("no image")) {
                Glide.with(context).load(author.getProfile_pic()).placeholder(R.drawable.profile_image).centerCrop().into(viewHolder.userProfilePictureCircleImageView);
            } else {
                Glide.with(context).load(R.drawable.profile_image).placeholder(R.drawable.profile_image).centerCrop().into(viewHolder.userProfilePictureCircleImageView);
            }
        }
    }

    @Override
    public void onClick(View v) {

        final int position = (int) v.getTag();

        final String postId = getRef(position).getKey();
        final KattaPost post = getItem(position);
        post.setPostId(getRef(position).getKey());

        if (post.getVideo_link() == null) {
            post.setVideo_link("null");
        }
        if (post.getImage_caption() == null) {
            post.setImage_caption("no text");
        }

        post.setLikeCountForPosts("0");
        if (post.getAuthor() == null) {
            KattaUserDetails userDetails = new KattaUserDetails("#", "", "", "@");
            post.setAuthor(userDetails);
        }

        switch (v.getId()) {

            //If user name is clicked
            case R.id.user_name:
                openUserProfileActivity(post.getAuthor());
                break;
            //If delete image is clicked
            case R.id.delete:
                deletePostFromFirebase(postId);
                break;
            //If post text is clicked
            case R.id.post_text:
                Log.d(TAG, "open full post text" + post.toString());
                openfullPostActivity(post, position);
                break;
            //If post like image is clicked add to the db else update db
            case R.id.post_like:
                // The cached model holds the liked state set by fillLikesForUser's listener, so
                // the toggle acts on it. If no model is cached yet, this one is stored and used.
                KattaPost postClick = postHashMap.get(postId);
                if (postClick == null) {
                    postHashMap.put(postId, post);
                    userClickedLikedButton(post);
                } else {
                    userClickedLikedButton(postClick);
                }

                break;
            //If post comment image is clicked
            case R.id.post_comment:
                addCommentToPost(v, post);
                break;
            //If post share image is clicked
            case R.id.post_share:
                // Reads the count shown in the row and adds one. A share notification goes out at
                // counts 1, 2, 3, 10, 50 and 100, unless the post is the user's own. Example: a
                // shown "9" gives "10", which notifies. The shown text must parse as an integer.
                if (networkConnection.isNetworkAvailable()) {
                    TextView shareCount = (TextView) ((View) v.getParent()).findViewById(R.id.share_cnt);
                    String strCount = Integer.toString(Integer.parseInt(shareCount.getText().toString()) + 1);
                    System.out.println("Share Notification count " + strCount);
                    if (strCount.equalsIgnoreCase("1") ||
                            strCount.equalsIgnoreCase("2") ||
                            strCount.equalsIgnoreCase("3") ||
                            strCount.equalsIgnoreCase("10") ||
                            strCount.equalsIgnoreCase("50") ||
                            strCount.equalsIgnoreCase("100")
                            ) {
                        if (!post.getAuthor().getUser_id().equalsIgnoreCase(currentUser.getUser_id())) {
                            shareNotification(postId);
                            System.out.println("Share Notification if statement");
                        }

                    }
                    sharePost((ImageView) v, post);
                } else {
                    Toast.makeText(context, context.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            //If post follow button is clicked
            case R.id.follow_user:
                // The follow view's tag and parent are passed on, and followUserTextClicked finds
                // the view to restyle from them.
                if (post.getAuthor() != null) {
                    String authorUserId = post.getAuthor().getUser_id();
                    followUserTextClicked(v, authorUserId);
                }

                break;
            //If download button is clicked
            case R.id.play_download_btn:
                playVideoDownLoadButtonClicked(post, v);
                break;
            //If post bookmark is clicked
            case R.id.post_bookmark:
                // Bookmarks toggle in the local database only. notifyDataSetChanged rebinds the
                // rows so that checkIfPostBookMarked redraws every star.
                if (kattaDatabaseAccess.getBookMarkedPost(postId) == null) {
                    kattaDatabaseAccess.addPostBookmark(post);
                    v.setBackgroundResource(R.drawable.katta_btn_star_big_on);
                    Toast.makeText(context, "बुकमार्क मध्ये जोडले  ", Toast.LENGTH_SHORT).show();
                    FlurryAgent.logEvent(context.getString(R.string.flurry_post_added_bookmark));
                } else {
                    kattaDatabaseAccess.deleteBookmarkPost(post.getPostId());
                    v.setBackgroundResource(R.drawable.katta_btn_star_big_off);
                    Toast.makeText(context, "बुकमार्क मधून काढले  ", Toast.LENGTH_SHORT).show();
                }
                notifyDataSetChanged();

                break;
        }

    }

    /**
     * Whether root/<image_name>.mp4 exists decides the path. Without it, the video is downloaded,
     * and the tapped view's parent is passed as the row so the download can find that row's
     * placeholder and play button. With it, a dialog receives the image name under "uri".
     */
    private void playVideoDownLoadButtonClicked(KattaPost post, View tapped) {
        Log.d(TAG, "play_download_btn clicked");
        String fileName = post.getImage_name();
        File file_mp4 = new File(root, fileName + ".mp4");
        if (!file_mp4.exists()) {
            //show progress bar
            downloadVideoFromFirebase(fileName, (View) tapped.getParent());
        } else {

            System.out.println("Play video");
            FragmentManager manager = context.getSupportFragmentManager();

            KattaVideoDialog dialog = new KattaVideoDialog();
            Bundle b = new Bundle();
            b.putString("uri", post.getImage_name());
            dialog.setArguments(b);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
            dialog.show(manager, "dialog");

        }

    }

    /**
     * Unliking removes the user's entry under this post's like node; liking writes the user id
     * mapped to the current time in milliseconds. In both cases the cached liked state changes
     * only after the write succeeds, and notifyDataSetChanged then redraws the rows.
     */
    private void userClickedLikedButton(final KattaPost post) {

        Log.d(TAG, "AA " + post.toString());
        FlurryAgent.logEvent(context.getResources().getString(R.string.post_like));

        if (post.hasUserLikedPost()) {
            DatabaseReference dref = KattaFirebaseLinks.getLikeRef().child(post.getPostId()).child(currentUser.getUser_id());
            dref.removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseRef) {
                    if (databaseError == null) {
                        post.setUserLikedPostStatus(false);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {

            DatabaseReference dref = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
            HashMap<String, Object> likeEntry = new HashMap<>();
            key = dref.push().getKey();

            Long timestamp = System.currentTimeMillis();
            likeEntry.put(currentUser.getUser_id(), timestamp);
            dref.updateChildren(likeEntry, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        post.setUserLikedPostStatus(true);

                        String strCount = post.getLikeCountForPosts();

                        System.out.println("Like Notification count " + strCount);

                        // The like notification goes out only when the cached count is one of
                        // these values or is empty, and never for the user's own post. The count is
                        // the value read before this like was written.
                        if (strCount.equalsIgnoreCase("1") ||
                                strCount.equalsIgnoreCase("10") ||
                                strCount.equalsIgnoreCase("50") ||
                                strCount.equalsIgnoreCase("100") ||
                                strCount.equalsIgnoreCase("")
                                ) {
                            if (!post.getAuthor().getUser_id().equalsIgnoreCase(currentUser.getUser_id())) {

                                System.out.println("Like Notification if statement");
                                likeNotification(post.getPostId());
                            }

                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Plays the tap animation, then opens the comments screen with the post key and the author id
     * as extras.
     */
    private void addCommentToPost(View v, KattaPost post) {
        v.startAnimation(animation);
        Intent i = new Intent(context, KattaCommentsActivity.class);
        i.putExtra("post_key", post.getPostId());
        i.putExtra("author_id", post.getAuthor().getUser_id());
        context.startActivity(i);
    }

    /**
     * Three cases, checked in order. An image name of "abc.png" marks a text post, shared as its
     * text plus an app link. A video link other than "null" shares the local mp4 if it is present.
     * Anything else shares the local image file. Only the text and image cases record a share.
     */
    public void sharePost(ImageView v, final KattaPost post) {

        v.startAnimation(animation);
        FlurryAgent.logEvent(context.getResources().getString(R.string.post_share));

        if (post.getImage_name().equals("abc.png")) {

            // The intent is pinned to one app's package, so only that app can receive the shared
            // text.
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("text/plain");
            whatsappIntent.setPackage("com.whatsapp");

            String link = "\n\n" + context.getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id="
                    .concat(context.getPackageName() + "&referrer=utm_source%3Dpost_share");

            whatsappIntent.putExtra(Intent.EXTRA_TEXT, post.getText() + link);

            try {
                whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(whatsappIntent);

                // Three seconds after the share screen starts, a pushed child is added under this
                // post's share node, and setShareCount's listener shows a count one higher. The
                // write's result is not examined.
                handler.postDelayed(new Runnable() {
                    // Actions to do after 3 seconds
                    public void run() {
                        DatabaseReference dref = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
                        HashMap<String, Object> shareEntry = new HashMap<>();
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
                // startActivity throws when no installed app handles the pinned package. That
                // shows the not-installed toast and skips the share record.
                Toast.makeText(context,
                        context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (!post.getVideo_link().equals("null")) {

            // If the video has not been downloaded yet, nothing is shared or recorded; only a line
            // is printed.
            File file = new File(root, post.getImage_name() + ".mp4");
            if (file.exists()) {

                System.out.println("Video File Exists");
                String type = "video";
                String mediaPath = root + "/" + post.getImage_name() + ".mp4";
                createIntent(type, mediaPath);
            } else {
                System.out.println("Video File Does Not Exists");
            }

        } else {

            // Image posts go out as image/jpeg with the app link as text, taken from the local
            // copy under root that setPost also checks.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("image/jpeg");
            String link = "\n\n" + context.getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id="
                    .concat(context.getPackageName()) + "&referrer=utm_source%3Dpost_share";
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);

            try {
                // Image posts are shared from the local copy under root, as a file URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(root, post.getImage_name())));
                context.startActivity(shareIntent);

                // Records the share three seconds after the share screen starts, in the same way
                // as the text case.
                handler.postDelayed(new Runnable() {
                    // Actions to do after 3 seconds
                    public void run() {
                        DatabaseReference dref = KattaFirebaseLinks.getShareCountRef().child(post.getPostId());
                        HashMap<String, Object> shareEntry = new HashMap<>();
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
                Toast.makeText(context,
                        context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT)
                        .show();
            }

            viewHolder.postImageView.setDrawingCacheEnabled(false);

        }

    }

    private void openUserProfileActivity(KattaUserDetails userDetails) {
        // The author is passed as JSON under "author", so the profile screen receives the same
        // fields the row shows.
        FlurryAgent.logEvent(context.getResources().getString(R.string.flurry_user_profile_activity));
        Intent i = new Intent(context, KattaUserProfileActivity.class);
        Gson gson = new Gson();
        String author = gson.toJson(userDetails);
        i.putExtra("author", author);
        context.startActivity(i);
    }

    private void openfullPostActivity(KattaPost post, int position) {
        // Sends the author and the post as JSON plus the list position. The post carries the
        // defaults applied during binding.
        Intent i = new Intent(context, KattaFullPostActivity.class);

        Gson gson = new Gson();
        i.putExtra("author", gson.toJson(post.getAuthor()));
        i.putExtra("post", gson.toJson(post));
        i.putExtra("position", position);

        context.startActivity(i);
    }

    private void openCategoryWiseListActivity(KattaPost post) {
        // Opens the category list for the post's main category, passed under "subcat".
        Intent i = new Intent(context, KattaCategoryWiseListActivity.class);
        i.putExtra("subcat", post.getMain_cat());
        context.startActivity(i);
    }

    private void followUserTextClicked(View view, String authorUserId) {

        LinearLayout layout = (LinearLayout) view.getParent();
        int positionClicked = (int) view.getTag();
        TextView textViewFollow = (TextView) layout.getChildAt(2);
        if (sharedPreferenceManager.getBoolean(authorUserId)) {
            removeFollowerFollowingDataToFirebase(textViewFollow, authorUserId, true);
        } else {
            addFollowerFollowingDataToFirebase(textViewFollow, authorUserId, true);
        }
    }

    public void deletePostFromFirebase(final String postId) {

        // After a confirmation dialog, removes the post node and its like, comment and share
        // nodes, and then the entry under the user's own posts. The removals are started one after
        // another without waiting, and the toast and the rebind follow at once.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_post))
                .setMessage(context.getResources().getString(R.string.delete_post_text))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //1. Remove from posts node in firebase
                        DatabaseReference postsRef = KattaFirebaseLinks.getPostRef().child(postId);
                        postsRef.removeValue();

                        //2. Remove from likes node in firebase
                        DatabaseReference likesRef = KattaFirebaseLinks.getLikeRef().child(postId);
                        likesRef.removeValue();

                        //3. Remove from comments node in firebase
                        DatabaseReference commentsRef = KattaFirebaseLinks.getCommentRef().child(postId);
                        commentsRef.removeValue();

                        //4. Remove from share by node in firebase
                        DatabaseReference shareRef = KattaFirebaseLinks.getShareCountRef().child(postId);
                        shareRef.removeValue();

                        // 5. Remove from people > user> posts node in firebase
                        DatabaseReference userPostRef = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).
                                child("posts").child(postId);
                        // Uses the current user's id, which matches the author because the delete
                        // icon shows only on the user's own posts.
                        userPostRef.removeValue();

                        Toast.makeText(context, context.getResources().getString(R.string.post_deleted_successfully),
                                Toast.LENGTH_SHORT).show();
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

    /**
     * Makes two writes in sequence: the author under the current user's following node, then the
     * current user under the author's followers node. If the first fails, a toast shows and
     * nothing else happens. Once the second completes, the preference, the button look and the
     * follow notification follow, and its error is not checked.
     */
    public void addFollowerFollowingDataToFirebase(final View viewFollow, final String authorUserId, final boolean isListItemClick) {
        //To add in following node of current user
        databaseReference = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("following/" + authorUserId);
        databaseReference.setValue(true, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    return;
                }
                //To add in followers node of author's account
                KattaFirebaseLinks.getFollowerRef().child(authorUserId).child(currentUser.getUser_id()).setValue(true,
                        new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                sharedPreferenceManager.setBoolean(authorUserId, true);
                                // List rows pass their follow TextView and get the full styling.
                                // The header passes its Button and only gets new text, which the
                                // header's click handler later reads back as its state.
                                if (isListItemClick) {
                                    TextView textViewFollow = (TextView) viewFollow;
                                    textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following, 0, 0, 0);
                                    textViewFollow.setText(context.getString(R.string.following));
                                    textViewFollow.setBackgroundResource(R.drawable.btn_bg_rounded_selected);
                                    textViewFollow.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                } else {
                                    Button buttonFollow = (Button) viewFollow;
                                    buttonFollow.setText(context.getString(R.string.following));
                                }
                                followNotification(authorUserId, currentUser.getUser_id());
                            }
                        });
            }
        });
    }

    /**
     * Mirrors the follow method: removes the following entry, then the follower entry, then stores
     * false and resets the view. A failed first removal shows a toast and leaves everything as it
     * was. No notification is sent on unfollow.
     */
    public void removeFollowerFollowingDataToFirebase(final View viewFollow, final String authorUserId, final boolean isListItemClick) {
        //To remove from following node of current user's account
        databaseReference = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("following/" + authorUserId);
        databaseReference.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    //To remove from followers node of author's account
                    KattaFirebaseLinks.getFollowerRef().child(authorUserId).child(currentUser.getUser_id()).removeValue(
                            new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    sharedPreferenceManager.setBoolean(authorUserId, false);
                                    if (isListItemClick) {
                                        TextView textViewFollow = (TextView) viewFollow;
                                        textViewFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.follow, 0, 0, 0);
                                        textViewFollow.setText(context.getString(R.string.follow));
                                        textViewFollow.setBackgroundResource(R.drawable.btn_bg_border);
                                        textViewFollow.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                    } else {
                                        Button buttonFollow = (Button) viewFollow;
                                        buttonFollow.setText(context.getString(R.string.follow));
                                    }
                                }
                            });
                } else {
                    Toast.makeText(context, "Failed to remove from followers, follwoing node", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void setPost(PostViewHolder viewHolder, final KattaPost post, int position) {
        // Picks one of three displays. Text other than "no text" shows the text view. Otherwise,
        // an image without video shows the picture. Otherwise, the image is a video thumbnail with
        // a play or download icon. Images get a fixed height of 600 pixels.
        if (!post.getText().equals("no text")) {

            // The text background cycles through six drawables by position % 6, and the
            // surrounding color through seven by position % 7. Position 13 gets backrepeatone and
            // back6.
            int n = position % 6;
            viewHolder.postPlaceHolderImageView.setVisibility(View.GONE);
            viewHolder.postTextView.setVisibility(View.VISIBLE);
            viewHolder.postImageView.setVisibility(View.GONE);
            viewHolder.postTextView.setText(post.getText());

            if (n == 0) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeat);
            } else if (n == 1) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeatone);
            } else if (n == 2) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeattwo);
            } else if (n == 3) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeatthree);
            } else if (n == 4) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeatfour);
            } else if (n == 5) {
                viewHolder.postTextView.setBackgroundResource(R.drawable.backrepeatfive);
            }

            viewHolder.postTextureRelativeLayout.setBackgroundColor(context.getResources().getColor(colors[position % 7]));

        } else if (!(post.getImage().equals("no image")) && post.getVideo_link().equals("null")) {

            // For image posts, the placeholder stays visible until Picasso reports success, so it
            // remains on a load error.
            viewHolder.postPlaceHolderImageView.setVisibility(View.VISIBLE);
            viewHolder.postImageView.setVisibility(View.VISIBLE);
            viewHolder.postTextView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
            viewHolder.postImageView.setLayoutParams(layoutParams);

            File file = new File(root, post.getImage_name());

            // A local copy under root is preferred; only when it is missing is the image URL
            // fetched.
            if (!file.exists()) {

                Picasso.with(context)
                        .load(post.getImage())
                        .into(viewHolder.postImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.postPlaceHolderImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
                viewHolder.postImageView.setLayoutParams(layoutParams1);
                viewHolder.postImageView.setOnClickListener(null);
                File pic_file = new File(root + "/" + post.getImage_name());
                Picasso.with(context)
                        .load(pic_file)
                        .into(viewHolder.postImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.postPlaceHolderImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

        } else {

            viewHolder.postPlaceHolderImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
            viewHolder.postImageView.setLayoutParams(layoutParams);
            viewHolder.postImageView.setVisibility(View.VISIBLE);
            viewHolder.postTextView.setVisibility(View.GONE);

            // The play or download icon is set only when the thumbnail loads successfully. It is
            // chosen by whether the mp4 already exists under root.
            Picasso.with(context)
                    .load(post.getImage())
                    .into(viewHolder.postImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.postPlaceHolderImageView.setVisibility(View.GONE);
                            File file_mp4 = new File(root, post.getImage_name() + ".mp4");
                            if (file_mp4.exists()) {
                                viewHolder.postVideoPlayImageView.setImageResource(R.drawable.play);
                            } else {
                                viewHolder.postVideoPlayImageView.setImageResource(R.drawable.download);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

    public void setVideoButtons(PostViewHolder viewHolder, KattaPost post, int position) {
        // The play/download button shows only for posts whose video link is not the "null" marker.
        if (!post.getVideo_link().equals("null")) {
            viewHolder.postVideoPlayImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.postVideoPlayImageView.setVisibility(View.GONE);
        }
    }

    public void setReadMoreTextView(PostViewHolder viewHolder, KattaPost post, int position) {
        // Text longer than 12 lines is cut to 12 lines, and the read-more link is shown
        // underlined. Shorter text takes its own height, also in a row that showed a long post.
        if (countLines(post.getText()) > 12) {
            viewHolder.postTextView.setLines(12);
            viewHolder.postReadmoreTextView.setVisibility(View.VISIBLE);
            viewHolder.postReadmoreTextView.setPaintFlags(viewHolder.postReadmoreTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            viewHolder.postTextView.setMinLines(0);
            viewHolder.postTextView.setMaxLines(Integer.MAX_VALUE);
            viewHolder.postReadmoreTextView.setVisibility(View.GONE);
        }
    }

    public void setImageCaptionTextView(PostViewHolder viewHolder, KattaPost post, int position) {
        // The caption is hidden for the "no text" marker. Captions of more than two lines are
        // shown as two lines ending in an ellipsis.
        if (post.getImage_caption().equals("no text")) {
            viewHolder.postImageCaptionTextView.setVisibility(View.GONE);
        } else {
            viewHolder.postImageCaptionTextView.setVisibility(View.VISIBLE);
            viewHolder.postImageCaptionTextView.setText(post.getImage_caption());
            if (countLines(post.getImage_caption()) > 2) {
                viewHolder.postImageCaptionTextView.setLines(2);
                viewHolder.postImageCaptionTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    public void setPostTimestamp(PostViewHolder viewHolder, KattaPost post, int position) {
        // The timestamp is epoch milliseconds stored as a string, and DateUtils turns it into text
        // relative to now, such as "5 minutes ago". A non-numeric value throws
        // NumberFormatException, which reaches onBindViewHolder's catch.
        long time = Long.parseLong(post.getTimestamp());
        viewHolder.postTimeStampTextView.setText((DateUtils.getRelativeTimeSpanString(time)).toString());
    }

    /**
     * Shows the current likes on the post with like/unlike icon
     *
     * @param viewHolder row to update
     * @param postId     id of the post
     */
    private void fillLikesForUser(final PostViewHolder viewHolder, String postId) {

        // The cached model must exist, which onBindViewHolder ensures before populateViewHolder
        // calls this. The icon and the count show the cached values at once, before the listener
        // reports.
        final KattaPost post = postHashMap.get(postId);

        if (post.hasUserLikedPost()) {
            viewHolder.postLikeImageView.setImageResource(R.drawable.heart_full);
        } else {
            viewHolder.postLikeImageView.setImageResource(R.drawable.heart_empty);
        }

        viewHolder.postLikesTextView.setText(post.getLikeCountForPosts());

        likesRef = KattaFirebaseLinks.getLikeRef().child(post.getPostId());
        // The listener of the post the row showed before is removed before this one is added.
        if (viewHolder.likesListener != null) {
            viewHolder.likesRef.removeEventListener(viewHolder.likesListener);
        }
        viewHolder.likesRef = likesRef;
        // The like node maps user ids to timestamps, so its child count is the like total, and
        // entries for two users show "2". The liked state is whether the current user's id appears
        // anywhere in the text form of that map.
        viewHolder.likesListener = likesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    Long dataSnapShotChildrenCount = dataSnapshot.getChildrenCount();
                    if (dataSnapshot.getValue() != null) {

                        if (dataSnapshot.getValue().toString().contains(currentUser.getUser_id())) {
                            post.setUserLikedPostStatus(true);
                            viewHolder.postLikeImageView.setImageResource(R.drawable.heart_full);
                            Log.d(TAG, "DataSnapshot Exists....... ..." + dataSnapshot.toString());
                        } else {
                            post.setUserLikedPostStatus(false);
                            viewHolder.postLikeImageView.setImageResource(R.drawable.heart_empty);
                            Log.d(TAG, "DataSnapshot....... ..." + dataSnapshot.toString());
                        }
                        post.setLikeCountForPosts(Long.toString(dataSnapShotChildrenCount));
                        viewHolder.postLikesTextView.setText(post.getLikeCountForPosts());

                    } else {
                        // With no like entries, the cached count becomes "0".
                        post.setLikeCountForPosts("0");
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Checks number of lines in text
     *
     * @param str text to count
     * @return number of lines
     */
    private static int countLines(String str) {
        // Splits on CRLF, CR or LF, so "a\nb\r\nc" gives 3. Trailing line breaks add nothing
        // because split drops trailing empty strings: "a\n\n" gives 1, and an empty string also
        // gives 1.
        String[] lines = str.split("\r\n|\r|\n");
        return lines.length;
    }

    /**
     * Shares a media file through WhatsApp
     */

    private void createIntent(String type, String mediaPath) {
        // The type argument becomes the intent's MIME type. The file goes as a file URI in
        // EXTRA_STREAM, and the app link goes as the text.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.setPackage("com.whatsapp");

        File media = new File(mediaPath);

        Uri uri = Uri.fromFile(media);

        String link = "\n\n" + context.getResources().getString(R.string.app_name) + " \n" + "https://play.google.com/store/apps/details?id="
                .concat(context.getPackageName()) + "&referrer=utm_source%3Dpost_share";
        share.putExtra(Intent.EXTRA_TEXT, link);
        share.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.whatspp_not_installed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The storage object is named after the post's image name, without an extension, while the
     * local copy adds ".mp4" under root. postView must be the row that holds the placeholder and
     * the play button.
     */
    void downloadVideoFromFirebase(final String filename, View postView) {

        Log.d(TAG, "File downloadVideoFromFirebase method " + filename);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Download retries give up after two seconds.
        storage.setMaxDownloadRetryTimeMillis(2000);
        StorageReference storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example");
        final StorageReference videoRef = storageRef.child("marathi_jokes/" + filename);
        // The placeholder and the play button are those of the tapped row.
        final ImageView placeholder = (ImageView) postView.findViewById(R.id.placeholder_img);
        final ImageView playButton = (ImageView) postView.findViewById(R.id.play_download_btn);
        placeholder.setVisibility(View.VISIBLE);

        // The metadata fetch runs first and acts as an existence check. If it fails, nothing is
        // written, the placeholder is hidden and a toast tells the user.
        videoRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                Log.d(TAG, "getMetadata()...." + storageMetadata.getSizeBytes());

                final File myDir = new File(root);
                myDir.mkdirs();
                File file = null;
                // If the folder could not be created, the download stops and the placeholder is
                // hidden.
                if (myDir.isDirectory()) {
                    file = new File(myDir, filename + ".mp4");
                    // A name such as "../x" would resolve outside root, so such names are refused
                    // before anything is deleted or written.
                    if (!isInsideFolder(myDir, file)) {
                        Log.d(TAG, "Invalid file name " + filename);
                        placeholder.setVisibility(View.GONE);
                        return;
                    }
                    // An existing file of the same name is deleted so the download writes a fresh
                    // copy.
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    placeholder.setVisibility(View.GONE);
                    return;
                }

                //now write it
                videoRef.getFile(file)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Switching the icon and rebinding lets setPost's thumbnail
                                // callback find the mp4 and keep the play icon.
                                playButton.setImageResource(R.drawable.play);
                                placeholder.setVisibility(View.GONE);
                                notifyDataSetChanged();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(TAG, "addOnFailureListener...." + e.getMessage());
                                placeholder.setVisibility(View.GONE);
                                notifyDataSetChanged();
                            }
                        });
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        placeholder.setVisibility(View.GONE);
                        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The separator appended to the folder
     * path stops a sibling folder that shares the prefix from passing: "/x/Jokes2/a.mp4" does not
     * start with "/x/Jokes/". A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the followed user's id, the current user's name and the current user's id to the
     * follower endpoint through the app's Volley queue. The response and any error are only
     * printed or logged.
     */
    private void followNotification(String author_user_id, String my_user_id) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", author_user_id);
        params.put("user_name", currentUser.getUser_name());
        params.put("follower_id", my_user_id);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://notify.example/notification/".concat("follower"), params,
                new Response.Listener<JSONObject>() {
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
    }

    /**
     * Called from the share click at the chosen counts. Sends the post id, the current user's id
     * and name, and the app name as the title.
     */
    private void shareNotification(String postId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postId);
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", context.getString(R.string.app_name));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://notify.example/notification/".concat("postshare"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Share Notification" + response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());

            }
        });

        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_share);
    }

    /**
     * Uses the same request shape as shareNotification, sent to the like endpoint after a
     * successful like write at the chosen counts.
     */
    private void likeNotification(String postId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postId);
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", context.getString(R.string.app_name));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "http://notify.example/notification/".concat("postlike"), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Like Notification " + response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d("Response Error: ", response.toString());

            }
        });

        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_like);
    }

    //the method that sets the callback
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        // A non-null listener turns null items into footer rows and enables the load request made
        // when position 0 is bound.
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * A header profile without a picture loads the URI stored under "uri" in preferences instead.
     * The button text holds the follow state: edit for the user's own profile, following when the
     * stored preference is true, and follow otherwise.
     */
    public void setProfilePictureNameStatus(final HeaderViewHolder headerViewHolder, final KattaAuthor kattaAuthor) {

        if (!kattaAuthor.getProfile_pic().equals("no image")) {
            Picasso.with(context)
                    .load(kattaAuthor.getProfile_pic())
                    .placeholder(R.drawable.profile_image)
                    .into(headerViewHolder.hUserProfilePicCircleImageView);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(sharedPreferenceManager.getString("uri")))
                    .placeholder(R.drawable.profile_image)
                    .into(headerViewHolder.hUserProfilePicCircleImageView);
        }

        headerViewHolder.hUserProfilePicCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);

                FragmentManager manager = context.getSupportFragmentManager();

                KattaProfilePictureDialog dialog = new KattaProfilePictureDialog();
                Bundle b = new Bundle();
                b.putString("pic", kattaAuthor.getProfile_pic());
                dialog.setArguments(b);
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
                dialog.show(manager, "dialog");
            }
        });

        Log.d(TAG, "OBJECT ... " + kattaAuthor.getUser_name() + ", " + kattaAuthor.getStatus());
        headerViewHolder.hUserNameTextView.setText(kattaAuthor.getUser_name());
        headerViewHolder.hUserStatusTextView.setText(kattaAuthor.getStatus());

        // Set text to buttons
        if (kattaAuthor.getUser_id().equalsIgnoreCase(currentUser.getUser_id())) {
            headerViewHolder.hEditUserProfileButton.setText(context.getString(R.string.edit_profile));
        } else if (sharedPreferenceManager.getBoolean(kattaAuthor.getUser_id())) {
            headerViewHolder.hEditUserProfileButton.setText(context.getString(R.string.following));
        } else {
            headerViewHolder.hEditUserProfileButton.setText(context.getString(R.string.follow));
        }

        headerViewHolder.hEditUserProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                // The user's own profile opens the edit screen. Otherwise the current button text
                // chooses follow or unfollow, and those methods set the new text when their writes
                // finish.
                if (currentUser.getUser_id().equalsIgnoreCase(kattaAuthorForHeader.getUser_id())) {

                    Intent intent = new Intent(context, KattaEditProfileActivity.class);
                    context.startActivity(intent);

                } else if ((headerViewHolder.hEditUserProfileButton.getText().toString()).
                        equalsIgnoreCase(context.getString(R.string.follow))) {

                    addFollowerFollowingDataToFirebase(headerViewHolder.hEditUserProfileButton,
                            kattaAuthorForHeader.getUser_id(), false);

                } else if ((headerViewHolder.hEditUserProfileButton.getText().toString()).
                        equalsIgnoreCase(context.getString(R.string.following))) {

                    removeFollowerFollowingDataToFirebase(headerViewHolder.hEditUserProfileButton,
                            kattaAuthor.getUser_id(), false);

                }
            }
        });

    }

    /**
     * Reads the follower count once per header bind, not live. Tapping it opens the list screen
     * with the followers list as getUserFollowers has filled it so far.
     */
    public void setFollowerCount(final HeaderViewHolder headerViewHolder, KattaAuthor kattaAuthor) {
        // Set number of followers
        databaseReference = KattaFirebaseLinks.getFollowerRef().child(kattaAuthor.getUser_id());
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                headerViewHolder.hNumberOfFollowersTextView.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        headerViewHolder.hNumberOfFollowersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                Intent intent = new Intent(context, KattaFollowFollowingActivity.class);
                intent.putStringArrayListExtra("follow", followers);
                intent.putExtra("type", "follow");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Counts the children under the author's posts node once. deletePostFromFirebase removes the
     * matching entry there when a post is deleted.
     */
    public void setPostCount(final HeaderViewHolder headerViewHolder, KattaAuthor kattaAuthor) {
        databaseReference = KattaFirebaseLinks.getPeopleRef().child(kattaAuthor.getUser_id()).child("posts");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                headerViewHolder.hNumberOfUserPostsTextView.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Works like setFollowerCount for the following node and passes the following list when
     * tapped.
     */
    public void setFollowingCount(final HeaderViewHolder headerViewHolder, KattaAuthor kattaAuthor) {
        // Set number of following
        databaseReference = KattaFirebaseLinks.getPeopleRef().child(kattaAuthor.getUser_id()).child("following");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                headerViewHolder.hNumberOfFollowingTextView.setText(Long.toString(dataSnapshot.getChildrenCount()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        headerViewHolder.hNumberOfFollowingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                Intent intent = new Intent(context, KattaFollowFollowingActivity.class);
                intent.putStringArrayListExtra("follow", following);
                intent.putExtra("type", "following");
                context.startActivity(intent);
            }
        });
    }

    public void getUserFollowers(KattaAuthor kattaAuthor) {
        // Get all followers; a new bind drops the header's last listener and starts the list afresh
        if (followersListener != null) {
            followersRef.removeEventListener(followersListener);
        }
        followers.clear();
        // Ids are collected from the followers node that the follow and unfollow methods write
        // under the followed user.
        followersRef = KattaFirebaseLinks.getFollowerRef().child(kattaAuthor.getUser_id());
        followersListener = followersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every child event appends to the list, so each id appears once.
                followers.add(dataSnapshot.getKey().toString());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            // Removals are not applied to the list; it is rebuilt only when the header is bound
            // again.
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
    }

    public void getUserFollowing(KattaAuthor kattaAuthor) {
        // Get all following, as for the followers
        if (followingListener != null) {
            followingRef.removeEventListener(followingListener);
        }
        following.clear();
        // Reads the profile's following node, the same node the follow method writes under the
        // current user.
        followingRef = KattaFirebaseLinks.getPeopleRef().child(kattaAuthor.getUser_id()).child("following");
        followingListener = followingRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                following.add(dataSnapshot.getKey().toString());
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
    }

    /**
     * Receives the key of the row at position 0 when that row is bound and no loader is reported
     * visible.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(String postKey);
    }

    /**
     * Holds the header views, looked up once when the row is created and then reused by every
     * header setter in this adapter.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            hEditUserProfileButton = (Button) itemView.findViewById(R.id.btn_edit_profile);
            hUserNameTextView = (TextView) itemView.findViewById(R.id.user_name);
            hUserStatusTextView = (TextView) itemView.findViewById(R.id.user_status);
            hNumberOfUserPostsTextView = (TextView) itemView.findViewById(R.id.post_no);
            hNumberOfFollowersTextView = (TextView) itemView.findViewById(R.id.follower_no);
            hNumberOfFollowingTextView = (TextView) itemView.findViewById(R.id.following_no);
            hUserProfilePicCircleImageView = (CircleImageView) itemView.findViewById(R.id.profile_pic);
        }

        private Button hEditUserProfileButton;
        private TextView hUserNameTextView;
        private TextView hUserStatusTextView;
        private TextView hNumberOfUserPostsTextView;
        private TextView hNumberOfFollowersTextView;
        private TextView hNumberOfFollowingTextView;
        private CircleImageView hUserProfilePicCircleImageView;
    }

    /**
     * Loading row whose progress bar is made indeterminate when it is bound.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The field initializers run after super(v) returns, so itemView is already set when each
     * lookup runs.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public PostViewHolder(View v) {
            super(v);
        }

        public TextView userNameTextView = (TextView) itemView.findViewById(R.id.user_name);
        public TextView postImageCaptionTextView = (TextView) itemView.findViewById(R.id.image_caption);
        public TextView postTextView = (TextView) itemView.findViewById(R.id.post_text);
        public TextView postReadmoreTextView = (TextView) itemView.findViewById(R.id.read_more);
        public TextView userStatusTextView = (TextView) itemView.findViewById(R.id.user_status);
        public TextView postLikesTextView = (TextView) itemView.findViewById(R.id.post_num_likes);
        public TextView postCommentsTextView = (TextView) itemView.findViewById(R.id.post_num_comments);
        public TextView postTimeStampTextView = (TextView) itemView.findViewById(R.id.post_timestamp);
        public RelativeLayout postTextureRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.texture_text);
        public TextView postShareTextView = (TextView) itemView.findViewById(R.id.share_cnt);
        public ImageView postLikeImageView = (ImageView) itemView.findViewById(R.id.post_like);
        public ImageView postDeleteImageView = (ImageView) itemView.findViewById(R.id.delete);
        public TextView followUserTextView = (TextView) itemView.findViewById(R.id.follow_user);
        public ImageView postCommentImageView = (ImageView) itemView.findViewById(R.id.post_comment);
        public ImageView postVideoPlayImageView = (ImageView) itemView.findViewById(R.id.play_download_btn);
        public CircleImageView userProfilePictureCircleImageView = (CircleImageView) itemView.findViewById(R.id.user_profile_pic);
        public ImageView postShareImageView = (ImageView) itemView.findViewById(R.id.post_share);
        public ImageView postImageView = (ImageView) itemView.findViewById(R.id.full_img);
        public ImageView postPlaceHolderImageView = (ImageView) itemView.findViewById(R.id.placeholder_img);
        public ImageView postBookmarkImageView = (ImageView) itemView.findViewById(R.id.post_bookmark);
        /**
         * The lasting listeners of the post the row shows, removed when the row shows another
         */
        DatabaseReference likesRef;
        DatabaseReference commentsRef;
        DatabaseReference shareCntRef;
        ValueEventListener likesListener;
        ValueEventListener commentsListener;
        ValueEventListener shareCntListener;

    }
}
