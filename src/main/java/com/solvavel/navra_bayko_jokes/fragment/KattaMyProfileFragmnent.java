/*
 * Lists the posts written by the signed-in user, whose details are read as JSON from shared
 * preferences. The adapter listens to every post whose author/user_id equals that user's id, with
 * no page limit, and the same JSON is handed to it for its header. A reversed layout shows the
 * adapter's last position at the top. An insertion observer stops the spinner and scrolls to a row
 * inserted at the end, and onDestroyView releases the adapter.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.KattaPostRecyclerAdapter;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;
import com.solvavel.navra_bayko_jokes.util.VerticalLineDecorator;

public class KattaMyProfileFragmnent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private KattaPostRecyclerAdapter mFirebaseAdapter;
    private DatabaseReference databaseReferencePost;

    private KattaAuthor currentUser;

    private NetworkConnection networkConnection;

    private SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "MyProfileActivity";

    private boolean isListLoading;

    private int no_of_records = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.katta_profile_frag, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView mPostRecyclerView = (RecyclerView) rootView.findViewById(R.id.postRecyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setStackFromEnd(true);

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(getContext());
        Gson gson = new Gson();
        String userStringDetails = sharedPreferenceManager.getString("user_data");
        // The stored user_data must be present: Gson gives null for a null string, and the
        // getUser_id call below would then throw.
        currentUser = gson.fromJson(userStringDetails, KattaAuthor.class);

        databaseReferencePost = KattaFirebaseLinks.getPostRef();

        // Posts are matched on the nested author/user_id child, so all of the user's posts load at
        // once; since that child is equal for all of them, their order falls back to key order.
        mFirebaseAdapter = new KattaPostRecyclerAdapter((AppCompatActivity) getActivity(), KattaPost.class, R.layout.katta_home_fragment_item, KattaPostRecyclerAdapter.PostViewHolder.class, databaseReferencePost.orderByChild("author/user_id").equalTo(currentUser.getUser_id()),mPostRecyclerView,false);
        // Reverse layout draws the last adapter position at the top.
        mLinearLayoutManager.setReverseLayout(true);
        mPostRecyclerView.setLayoutManager(mLinearLayoutManager);

        mPostRecyclerView.addItemDecoration(new VerticalLineDecorator(2));

        networkConnection = new NetworkConnection(getContext());
        // When offline, the adapter is not attached and no header is set; only the settings alert
        // shows.
        if (networkConnection.isNetworkAvailable()) {
            mPostRecyclerView.setAdapter(mFirebaseAdapter);
            // The header is set after the adapter is attached and receives the raw JSON string,
            // not the parsed KattaAuthor.
            mFirebaseAdapter.setHeader(true,userStringDetails);
        } else {
            networkConnection.showSettingsAlert();
        }

        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                    isListLoading = false;
                    // The spinner is only ever on here after the user pulls down, since nothing
                    // turns it on at creation.
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                // True only for an insertion at the last position. For example, with 6 items after
                // a single insertion at index 5, 5 >= 5 holds and the list scrolls to index 5, the
                // top row.
                if(positionStart>=(mFirebaseAdapter.getItemCount()-1)){
                    mPostRecyclerView.smoothScrollToPosition(mFirebaseAdapter.getItemCount()-1);
                }
                Log.d(TAG, "onItemRangeInserted: " + positionStart + " item count " + itemCount);
                Log.d(TAG, "onItemRangeInserted zz xx cc .... " + positionStart + " ic " + itemCount);

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires the application object to be FirebaseApplication; sends one screen view.
     */
    public void trackerAnalytics() {
        FirebaseApplication application = (FirebaseApplication) getActivity().getApplication();
        Tracker t = application.getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("My Profile Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }


    @Override
    public void onRefresh() {
        // Only hides the spinner; the query is not reissued.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls cleanup on this view's adapter as the view goes; the next view builds its own
        // adapter in onCreateView.
        mFirebaseAdapter.cleanup();
    }
}
