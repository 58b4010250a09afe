/*
 * Displays and posts comments for one post, chosen by the "post_key" extra. onCreate binds the
 * views and attaches a Firebase child listener under that post's comments node; the listener
 * appends each comment to comments_list and rebuilds the adapter. A text watcher enables the send
 * button only while the box has text. Sending reads the user profile saved as JSON, pushes a
 * KattaComment with a server timestamp and, on success, calls commentsNotification when the
 * commenter is not the post's author. onDestroy detaches the child listener.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaCommentsAdapter;
import com.solvavel.navra_bayko_jokes.helper.CustomRequest;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaComment;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KattaCommentsActivity extends AppCompatActivity {
    /**
     * Enforced by the LengthFilter on the input box. Typing beyond 256 characters is cut off
     * rather than rejected at send time.
     */
    private static final int DEFAULT_MSG_LENGTH_LIMIT = 256;
    public static final String POST_KEY_EXTRA = "post_key";
    /**
     * Only grows: comments arrive in listener order, and nothing removes entries because
     * onChildRemoved is empty.
     */
    ArrayList<KattaComment> comments_list = new ArrayList<KattaComment>();
    String postKey;
    private ListView listView;
    private Button sendButton;
    private EditText mEditText;
    private Toolbar toolbar;
    private TextView toolbar_text;

    private Animation animation;
    SharedPreferenceManager sfm;
    /**
     * Assigned only inside the send click handler. commentsNotification reads it, so it is only
     * valid after a send.
     */
    private KattaAuthor currentUser;
    DatabaseReference commentsRef;
    private ChildEventListener commentsListener;
    private String TAG = "KattaCommentsActivity";
    private  String authorKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_fragment_comments);
        // Used as a child path of the comments reference just below, so callers must supply this
        // extra.
        postKey = getIntent().getStringExtra(POST_KEY_EXTRA);

        // The completion callback calls equalsIgnoreCase on this value after a successful post, so
        // the "author_id" extra must be present.
        authorKey = getIntent().getStringExtra("author_id");


        listView = (ListView) findViewById(R.id.comment_list);
        mEditText = (EditText) findViewById(R.id.editText);
        sendButton = (Button) findViewById(R.id.send_comment);
        commentsRef = KattaFirebaseLinks.getCommentRef().child(postKey);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_text = (TextView) toolbar.findViewById(R.id.toolbar_text);
        toolbar_text.setText(R.string.new_comment_hint);
        setSupportActionBar(toolbar);
         animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.back_to_front_animation);

        // onChildAdded fires once for each existing comment and then for every new one. The same
        // listener both fills the list at first and grows it live, until onDestroy removes it.
        commentsListener = commentsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Map<String, Object> map;
                try {
                    // Expects a map with "author" (user_name, profile_pic, user_id, status),
                    // "text" and "timestamp". A missing key or another shape throws, the trace is
                    // printed, and that comment is skipped.
                    map = (Map<String, Object>) dataSnapshot.getValue();
                    Map<String, String> authorDetails = (Map<String, String>) map.get("author");
                    KattaUserDetails kattaUserDetails = new KattaUserDetails(authorDetails.get("user_name"), authorDetails.get("profile_pic"), authorDetails.get("user_id"), authorDetails.get("status"));
                    KattaComment comment = new KattaComment(kattaUserDetails, map.get("text").toString(), map.get("timestamp"));
                    comments_list.add(comment);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fresh adapter over the whole list is set for every added child. For example, a
                // post with 3 stored comments sets an adapter three times while loading, and once
                // more for each new comment.
                KattaCommentsAdapter customAdapter = new KattaCommentsAdapter(KattaCommentsActivity.this, R.layout.katta_comment_item, comments_list);
                listView.setAdapter(customAdapter);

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


        mEditText.setHint(R.string.new_comment_hint);
        // Starts disabled because the box starts empty. From then on, afterTextChanged keeps the
        // button in step with the text length.
        sendButton.setEnabled(false);
        mEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(DEFAULT_MSG_LENGTH_LIMIT)});
        mEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Editable commentText = mEditText.getText();



                 // The box is cleared and the keyboard hidden at once, before the write finishes.
                 // On failure the completion callback puts the text back.
                 view.startAnimation(animation);
                mEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);



                // The commenter's profile comes from the "user_data" preference, stored as JSON
                // and parsed into KattaAuthor. The same object later supplies the notification's
                // user fields.
                sfm = new SharedPreferenceManager(KattaCommentsActivity.this);
                Gson gson = new Gson();
                String json = sfm.getString("user_data");
                currentUser = gson.fromJson(json, KattaAuthor.class);
                KattaUserDetails kattaUserDetails = new KattaUserDetails(currentUser.getUser_name(), currentUser.getProfile_pic().toString(), currentUser.getUser_id(), currentUser.getStatus());
                // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces with
                // its own time when it stores the comment.
                KattaComment comment = new KattaComment(kattaUserDetails, commentText.toString(), ServerValue.TIMESTAMP);

                // push() creates a new unique key under this post's comments. The child listener
                // above then receives the new entry and appends it, so the list is not updated
                // here directly.
                KattaFirebaseLinks.getCommentRef().child(postKey).push().setValue(comment,
                        new DatabaseReference.CompletionListener() {
                            public void onComplete(DatabaseError databaseError,
                                                   DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Log.w(TAG, "Error posting comment: " +
                                            databaseError.getMessage());
                                    Toast.makeText(KattaCommentsActivity.this,
                                            "Error posting comment.", Toast.LENGTH_SHORT).show();
                                    mEditText.setText(commentText);
                                } else {
                                    // Notifies only when someone other than the post's author
                                    // comments, so authors are not alerted about their own
                                    // replies.
                                    if (!authorKey.equalsIgnoreCase(currentUser.getUser_id())) {
                                        commentsNotification();
                                    }
                                }
                            }
                        });
            }
        });
    }



    /**
     * Tag attached to the notification request in the application's request queue.
     */
    private static String tag_json_obj_comments = "tag_json_obj_comments";

    /**
     * Sends a POST to the comment notification endpoint with post_id, user_id, user_name and the
     * app name as title. A successful response is ignored and errors are only logged.
     */
    private void commentsNotification() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("post_id", postKey);
        params.put("user_id", currentUser.getUser_id());
        params.put("user_name", currentUser.getUser_name());
        params.put("notification_title", getString(R.string.app_name));


        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.example/apps/cross_promotion/mjokes/notification/".concat("comment"), params,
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

        // Adding request to request queue
        FirebaseApplication.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj_comments);
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener before the activity is torn down, so later onChildAdded calls
        // cannot touch its destroyed list view.
        commentsRef.removeEventListener(commentsListener);
        super.onDestroy();
    }



}
