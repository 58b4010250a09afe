/*
 * Lets the signed-in user edit name, status and phone number or replace the profile picture, then
 * saves the result to local preferences and Firebase. onCreate loads the cached author JSON into
 * currentUser, fills the fields and starts collecting the user's post ids. The save button validates the
 * fields and calls updateProfileData, which caches the new author and builds a full profile map
 * and a reduced author map. addData writes the profile, plus the reduced map under every collected
 * post, in one update and then starts getCommentIdsFirebase to copy the reduced map into matching
 * comments. An app-bar offset listener fades the title container out and the toolbar title in as
 * the header collapses.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.dialogs.KattaCameraDialog;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KattaEditProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener , TextWatcher {

    /**
     * Collapse fraction at or above which the toolbar title fades in; 0.9 means the app bar is 90%
     * of its scroll range collapsed.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * Collapse fraction at which the title container fades out (30%), so it is gone well before
     * the toolbar title appears at 90%.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    /**
     * Being static, this holds the view bound by the most recent instance of this activity;
     * bindActivity reassigns it each time.
     */
    public static CircleImageView profile_image;
    /**
     * These two flags record the current faded state, so an animation starts only when a threshold
     * is crossed, not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    Button btn_save;
    EditText edit_name,edit_status,edit_ph_no;
    KattaCameraDialog dialog;
    FragmentManager manager;
    DatabaseReference databaseReference,commentdatabaseReference;
    HashMap<String,Object> userMap;
    KattaAuthor currentUser;
    private DatabaseReference postRef;
    private DatabaseReference commentRef;
    private DatabaseReference commentGroupRef;
    private ChildEventListener postListener, commentListener;
    /** The listener on each comment group, removed with commentListener. */
    private final HashMap<DatabaseReference, ChildEventListener> commentGroupListeners = new HashMap<>();
    /**
     * Post keys under the user's people node, appended by getPostIdsFirebase's listener; addData
     * rewrites the author under each key present when save runs.
     */
    ArrayList<String> postIds = new ArrayList<>();
    ArrayList<String> commentPostIds = new ArrayList<>();
    private ArrayList<String> commentIds = new ArrayList<>();
    public SharedPreferenceManager sfm;
    NetworkConnection networkConnection;
    private ProgressDialog mProgressDialog;
    private String key;
    private Animation animation;
    private FirebaseStorage storage;
    public StorageReference storageRef;
    public  StorageReference spaceRef;
    private ImageView cover_image;
    Uri downloadUrl;
    /**
     * Reduced author map (id, name, status, picture) that is written under posts and comments;
     * getCommentIdsFirebase reads it, so updateProfileData must have set it first.
     */
    private HashMap<String,Object> authorMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_edit_profile_layout);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        sfm = new SharedPreferenceManager(this);

        networkConnection = new NetworkConnection(this);
        bindActivity();
        trackerAnalytics();
        animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.back_to_front_animation);

        mToolbar.setTitle("");
        mAppBarLayout.addOnOffsetChangedListener(this);
        mTitle.setText(R.string.edit_profile);
        //assigning values
        Gson gson = new Gson();
        String json = sfm.getString("user_data");
        // Everything below calls currentUser's getters directly, so this cached JSON must exist and parse
        // before the screen can build.
        currentUser = gson.fromJson(json, KattaAuthor.class);

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example");
        // The path depends only on the user id, so each upload overwrites the same file for that
        // user.
        spaceRef = storageRef.child("marathi_jokes/profile_pic/pic"+currentUser.getUser_id()+".jpg");

        edit_name.setText(currentUser.getUser_name());
        edit_status.setText(currentUser.getStatus());
        edit_ph_no.setText(currentUser.getMobile_number());
        // The literal "no image" marks an author without a picture; any other value is loaded as a
        // URL, with the default drawable shown until it arrives.
        if(!currentUser.getProfile_pic().equals("no image")){
            System.out.println("Not Equal");
            Picasso.with(this).load(currentUser.getProfile_pic()).placeholder(R.drawable.profile_image).into(profile_image);
        }
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager = getFragmentManager();
                dialog = new KattaCameraDialog();
                Bundle b = new Bundle();
                b.putString("type","profile");
                dialog.setArguments(b);
                dialog.show(manager, "dialog");
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(animation);
                // Checks name, then status; only the first empty one gets focus and an error. The
                // phone field is not checked, so an empty number is saved as is.
                if (edit_name.getText().toString().length() == 0) {
                    edit_name.requestFocus();
                    edit_name.setError(getString(R.string.please_enter_your_name));
                }else if (edit_status.getText().toString().length() == 0) {
                    edit_status.requestFocus();
                    edit_status.setError(getString(R.string.please_enter_status));
                }
                else {

                    if(networkConnection.isNetworkAvailable()){
                        // Picture URL, email and date of birth are taken unchanged from currentUser; only
                        // the three text fields supply edited values.
                        updateProfileData(currentUser.getUser_id(), edit_name.getText().toString(), edit_status.getText().toString(), currentUser.getProfile_pic(), edit_ph_no.getText().toString(), currentUser.getEmail_id(),currentUser.getDob());
                    }else{
                        networkConnection.showSettingsAlert();
                    }

                }
            }
        });
        setSupportActionBar(mToolbar);
        // A zero-length fade with fillAfter leaves the toolbar title transparent until the offset
        // reaches the 0.9 threshold.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
        // Listening starts here so that post ids accumulate while the user is editing.
        getPostIdsFirebase();
    }
    private void bindActivity(){
        btn_save = findViewById(R.id.save_btn);
        edit_name = findViewById(R.id.edit_name);
        edit_status = findViewById(R.id.edit_status);
        edit_ph_no = findViewById(R.id.edit_ph_no);
        cover_image = findViewById(R.id.cover_image);
        profile_image = findViewById(R.id.profile_image);
        mToolbar = findViewById(R.id.main_toolbar);
        mTitle = findViewById(R.id.fort_name_toolbar);
        mTitleContainer = findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = findViewById(R.id.main_appbar);
        // The activity itself is the TextWatcher for all three fields; see onTextChanged.
        edit_name.addTextChangedListener(this);
        edit_status.addTextChangedListener(this);
        edit_ph_no.addTextChangedListener(this);
    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Example: range 300 and offset -270 give 0.9, so the title shows; offset -90 gives 0.3,
        // so the container hides. With a range of 0, 0/0 is NaN, every >= test fails and both
        // handlers take their else branches.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * The view's visibility property is never changed; fillAfter keeps the final alpha of 0 or 1
     * after the animation ends, which is what hides or shows the view.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the profile and all post-author writes in
     * one updateChildren call, so Firebase applies them together or not at all. Setting the
     * profile path replaces that whole node with the given map.
     */
    public void addData(HashMap<String,Object> profileValues,HashMap<String,Object>authorValues){
        //showing progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();


        key = databaseReference.child("marathi_jokes_db/people/"+currentUser.getUser_id()+"/profile/").push().getKey();
        HashMap<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("marathi_jokes_db/people/"+currentUser.getUser_id()+"/profile/", profileValues);
        // Only post ids already delivered by the listener are in the list at this moment; each one
        // gets its author child set to the reduced map.
        for(int i = 0;i<postIds.size();i++){
            childUpdates.put(KattaFirebaseLinks.MAIN_NODE+"/"+KattaFirebaseLinks.USER_POSTS+"/"+postIds.get(i)+"/"+KattaFirebaseLinks.AUTHOR+"/",authorValues);
        }

        //putting the updated values in the firebase
        databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                //hiding the progress dialog
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                //displaying the result toast
                if (databaseError != null)
                    Toast.makeText(KattaEditProfileActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                else {
                    // On success the activity closes; on error it stays open with the dialog
                    // dismissed, so the user can press save again.
                    Toast.makeText(KattaEditProfileActivity.this, getResources().getString(R.string.upload_complete), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        // Starts without waiting for the update above to complete; it relies on authorMap having
        // been filled by updateProfileData.
        getCommentIdsFirebase();


    }

    /**
     * Rebuilds the author object, caches it, then builds both maps before addData. Mobile number,
     * email and date of birth go only into the full profile map, not into the copy stored on posts
     * and comments.
     */
    public void updateProfileData(String uid, String name, String status, String profile_pic,String mob_num,String email,String dob){
        KattaAuthor data = new KattaAuthor(name,profile_pic,uid,status,mob_num,email,dob);
        Gson gson = new Gson();
        String json = gson.toJson(data);
        // The local cache is rewritten before any network write, so onCreate on the next visit
        // shows these values whatever the outcome of the update.
        sfm.setString("user_data", json);
        userMap = new HashMap<>();
        userMap.put(KattaFirebaseLinks.USER_ID_KEY, uid);
        userMap.put(KattaFirebaseLinks.USER_NAME_KEY, name);
        userMap.put(KattaFirebaseLinks.USER_STATUS_KEY, status);
        userMap.put(KattaFirebaseLinks.PROFILE_PIC_KEY, profile_pic);
        userMap.put(KattaFirebaseLinks.USER_MOB_KEY, mob_num);
        userMap.put(KattaFirebaseLinks.EMAIL_ID_KEY, email);
        userMap.put(KattaFirebaseLinks.DOB_KEY, dob);
        authorMap = new HashMap<>();
        authorMap.put(KattaFirebaseLinks.USER_ID_KEY, uid);
        authorMap.put(KattaFirebaseLinks.USER_NAME_KEY, name);
        authorMap.put(KattaFirebaseLinks.USER_STATUS_KEY, status);
        authorMap.put(KattaFirebaseLinks.PROFILE_PIC_KEY, profile_pic);
        addData(userMap,authorMap);
    }
    /**
     * Encodes the bitmap as JPEG at quality 100 and uploads the bytes to spaceRef. On success it
     * saves the new download URL through updateProfileData.
     */
    public void uploadProfilePicToFirebase(Bitmap bitmap){
        System.out.println("UPLOAD BITMAP "+ bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] img = baos.toByteArray();
        UploadTask uploadTask = spaceRef.putBytes(img);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(KattaEditProfileActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                downloadUrl = taskSnapshot.getDownloadUrl();
                // Name, status and phone come from the text boxes, so edits made before the picture
                // are saved with it; an emptied name or status keeps the value loaded at startup.
                updateProfileData(currentUser.getUser_id(), edit_name.length() > 0 ? edit_name.getText().toString() : currentUser.getUser_name(),
                        edit_status.length() > 0 ? edit_status.getText().toString() : currentUser.getStatus(), downloadUrl.toString(), edit_ph_no.getText().toString(), currentUser.getEmail_id(), currentUser.getDob());
            }
        });
    }
    /**
     * onChildAdded fires once for each existing post under people/<uid>/posts and again for each
     * later one, so postIds grows as keys arrive, until onDestroy removes the listener. The other
     * callbacks are empty, so keys of removed posts stay in the list.
     */
    void getPostIdsFirebase(){

        postRef = KattaFirebaseLinks.getPeopleRef().child(currentUser.getUser_id()).child("posts");
        postListener = postRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                postIds.add(dataSnapshot.getKey());
                System.out.println("key "+postIds);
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
    // Updates the author data of every comment written by this user.
    void getCommentIdsFirebase(){
        // Attaches a listener to every comment group. For each entry in a group, a nested listener
        // checks whether the entry's author id is this user's id. Each match gets authorMap
        // written at its author path. These listeners stay attached until the next save or
        // onDestroy, so entries that arrive later are processed too.
        removeCommentListeners();
        commentRef = KattaFirebaseLinks.getCommentRef();
        commentListener = commentRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                final String commentId = dataSnapshot.getKey();
                // The field is overwritten for every group; each nested listener is kept in
                // commentGroupListeners.
                commentGroupRef = KattaFirebaseLinks.getCommentRef().child(dataSnapshot.getKey());
                commentGroupListeners.put(commentGroupRef, commentGroupRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        if (currentUser.getUser_id().equals(dataSnapshot.child(KattaFirebaseLinks.AUTHOR).child(KattaFirebaseLinks.USER_ID_KEY).getValue())){

                            HashMap<String, Object> childUpdates = new HashMap<>();
                            // authorMap is read when the callback runs, so it carries the most
                            // recent values built by updateProfileData.
                            childUpdates.put(KattaFirebaseLinks.MAIN_NODE+"/"+KattaFirebaseLinks.COMMENTS_NODE+"/"+commentId+"/"+dataSnapshot.getKey()+"/"+KattaFirebaseLinks.AUTHOR+"/", authorMap);

                            // Write the updated author data in Firebase.
                            databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {

                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null)
                                        Toast.makeText(KattaEditProfileActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                                }
                            });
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
                }));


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
    private void removeCommentListeners() {
        if (commentListener != null) {
            commentRef.removeEventListener(commentListener);
        }
        for (Map.Entry<DatabaseReference, ChildEventListener> group : commentGroupListeners.entrySet()) {
            group.getKey().removeEventListener(group.getValue());
        }
        commentGroupListeners.clear();
    }

    @Override
    protected void onDestroy() {
        postRef.removeEventListener(postListener);
        removeCommentListeners();
        super.onDestroy();
    }

    public void trackerAnalytics(){
        // Uses the application's app tracker to send a screen-view hit named for this screen.
        Tracker t = ((FirebaseApplication) getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Edit Profile Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears the error only on the first non-empty field in the order name, status, phone; for
        // example, while the name has text, a keystroke in any field clears only the name's error.
        if(edit_name.getText().length()>0)
            edit_name.setError(null);
        else if (edit_status.getText().length()>0)
            edit_status.setError(null);
        else if (edit_ph_no.getText().length()>0)
            edit_ph_no.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Accepts exactly ten digits starting with 7, 8 or 9: 9876543210 matches, while 6876543210 and
     * the nine-digit 987654321 do not.
     */
    private boolean isPhone(String phone){
        final String PHONE_PATTERN = "^[789]\\d{9}$";
        Pattern p = Pattern.compile(PHONE_PATTERN);
        Matcher m = p.matcher(phone);
        boolean check = m.matches();

        return check;
    }

}
