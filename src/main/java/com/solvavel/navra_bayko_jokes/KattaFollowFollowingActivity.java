/*
 * Shows a list of user profiles, either the people a user follows or that user's followers, built
 * from user ids passed in the launching Intent. onCreate reads the "type" and "follow" extras and
 * binds an adapter to kattaAuthor. It then starts one single-value Firebase read per id, and each
 * callback appends a complete profile and refreshes the adapter, so rows appear in the order
 * replies arrive rather than in input order. shownIds records the ids already shown so a profile is
 * never listed twice. Tapping a row serializes that author with Gson and opens
 * KattaUserProfileActivity.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaFollowFollowingAdapter;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.util.ArrayList;
import java.util.HashMap;

public class KattaFollowFollowingActivity extends AppCompatActivity {

    private static final String TAG = KattaFollowFollowingActivity.class.getSimpleName();
    ListView listView;
    /**
     * Reassigned on every loop pass and inside callbacks; only the listener attached to each
     * reference matters, not the field's last value.
     */
    DatabaseReference databaseReferenceFollower;
    DatabaseReference databaseReferenceFollowing;
    /**
     * Replaced in onCreate by the "follow" extra, so this initial empty list is never read.
     */
    ArrayList<String> userIds = new ArrayList<>();
    /**
     * The exact value "following" selects the followed-people branch; any other value takes the
     * followers branch.
     */
    String type;
    /**
     * Used as a set of user ids already added to kattaAuthor; the stored value is always true and
     * is never read.
     */
    HashMap<String, Boolean> shownIds;
    private Toolbar toolbar;
    TextView toolbar_text;
    /**
     * Backing list shared with the adapter; it is appended to only inside Firebase callbacks,
     * which the Android client delivers on the main thread.
     */
    ArrayList<KattaAuthor> kattaAuthor = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_follow_following_layout);
        listView = (ListView) findViewById(R.id.list_view);
        type = getIntent().getStringExtra("type");
        userIds = getIntent().getStringArrayListExtra("follow");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_text = (TextView) toolbar.findViewById(R.id.toolbar_text);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        shownIds = new HashMap<>();
        final KattaFollowFollowingAdapter followFollowingAdapter = new KattaFollowFollowingAdapter(this,
                R.layout.katta_follow_following_list_item, kattaAuthor);
        listView.setAdapter(followFollowingAdapter);
        // Both branches fill the same list through the same adapter; only the toolbar title and
        // the Firebase path read differ.
        if (type.equals("following")) {
            toolbar_text.setText(getResources().getString(R.string.following));
            // One independent read per id, so N ids give N callbacks in no guaranteed order.
            for (int i = 0; i < userIds.size(); i++) {
                databaseReferenceFollowing = KattaFirebaseLinks.getPeopleRef().
                        child(userIds.get(i)).child("profile");
                databaseReferenceFollowing.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The value is null when the profile node does not exist, which the next
                        // check skips.
                        HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                        if (map != null) {
                            // A profile missing any one of these seven fields is left out of the
                            // list entirely.
                            if (map.get(KattaFirebaseLinks.USER_NAME_KEY) != null && map.get(KattaFirebaseLinks.PROFILE_PIC_KEY) != null
                                    && map.get(KattaFirebaseLinks.USER_ID_KEY) != null && map.get(KattaFirebaseLinks.USER_STATUS_KEY) != null
                                    && map.get(KattaFirebaseLinks.USER_MOB_KEY) != null && map.get(KattaFirebaseLinks.EMAIL_ID_KEY) != null
                                    && map.get(KattaFirebaseLinks.DOB_KEY) != null) {
                                // Dedup uses the id stored inside the profile rather than the
                                // requested child key, so two requests returning the same stored
                                // id add only one row.
                                if (!shownIds.containsKey(map.get(KattaFirebaseLinks.USER_ID_KEY))) {
                                    kattaAuthor.add(new KattaAuthor(map.get(KattaFirebaseLinks.USER_NAME_KEY),
                                            map.get(KattaFirebaseLinks.PROFILE_PIC_KEY), map.get(KattaFirebaseLinks.USER_ID_KEY),
                                            map.get(KattaFirebaseLinks.USER_STATUS_KEY), map.get(KattaFirebaseLinks.USER_MOB_KEY),
                                            map.get(KattaFirebaseLinks.EMAIL_ID_KEY), map.get(KattaFirebaseLinks.DOB_KEY)));
                                    shownIds.put(map.get(KattaFirebaseLinks.USER_ID_KEY), true);
                                    // Refreshing after each add lets the list grow as replies
                                    // arrive instead of waiting for all of them.
                                    followFollowingAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                    // A failed or denied read simply leaves that id out of the list.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        } else {
            toolbar_text.setText(getResources().getString(R.string.followers));
            for (int i = 0; i < userIds.size(); i++) {
                // For id "abc" this reads the follower node "abc", and its callback then reads
                // "abc"'s profile.
                databaseReferenceFollower = KattaFirebaseLinks.getFollowerRef().child(userIds.get(i));
                databaseReferenceFollower.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // getKey() is the last path segment, which is the same id requested above,
                        // so the follower node's contents are not used; the outer read only
                        // sequences the profile read. onDataChange also fires for an absent node,
                        // so the profile read still happens.
                        databaseReferenceFollowing = KattaFirebaseLinks.getPeopleRef().
                                child(dataSnapshot.getKey()).child("profile");
                        databaseReferenceFollowing.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                                if (map != null) {
                                    if (map.get(KattaFirebaseLinks.USER_NAME_KEY) != null && map.get(KattaFirebaseLinks.PROFILE_PIC_KEY) != null
                                            && map.get(KattaFirebaseLinks.USER_ID_KEY) != null && map.get(KattaFirebaseLinks.USER_STATUS_KEY) != null
                                            && map.get(KattaFirebaseLinks.USER_MOB_KEY) != null && map.get(KattaFirebaseLinks.EMAIL_ID_KEY) != null
                                            && map.get(KattaFirebaseLinks.DOB_KEY) != null) {
                                        // Same dedup as the following branch, which covers ids
                                        // that appear more than once in the extra.
                                        if (!shownIds.containsKey(map.get(KattaFirebaseLinks.USER_ID_KEY))) {
                                            kattaAuthor.add(new KattaAuthor(map.get(KattaFirebaseLinks.USER_NAME_KEY),
                                                    map.get(KattaFirebaseLinks.PROFILE_PIC_KEY), map.get(KattaFirebaseLinks.USER_ID_KEY),
                                                    map.get(KattaFirebaseLinks.USER_STATUS_KEY), map.get(KattaFirebaseLinks.USER_MOB_KEY),
                                                    map.get(KattaFirebaseLinks.EMAIL_ID_KEY), map.get(KattaFirebaseLinks.DOB_KEY)));
                                            shownIds.put(map.get(KattaFirebaseLinks.USER_ID_KEY), true);
                                            followFollowingAdapter.notifyDataSetChanged();
                                            // Logs the whole list's contents, not only its size.
                                            Log.d(TAG, "kattaAuthor size " + kattaAuthor.toString());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Open the selected author's profile
                Intent i = new Intent(KattaFollowFollowingActivity.this, KattaUserProfileActivity.class);
                Gson gson = new Gson();
                // position indexes kattaAuthor directly, which is valid because the adapter
                // displays this same list.
                String author_data = gson.toJson(kattaAuthor.get(position));
                // The author travels as a JSON string under the "author" key rather than as a
                // Parcelable.
                i.putExtra("author", author_data);
                startActivity(i);
            }
        });
    }
}
