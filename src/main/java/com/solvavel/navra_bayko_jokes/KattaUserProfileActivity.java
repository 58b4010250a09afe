/*
 * Shows the posts of one author. The author arrives as JSON in the "author" intent extra and is
 * parsed with Gson. Its user_id filters the post query that feeds a KattaPostRecyclerAdapter, and
 * the raw JSON also goes to the adapter for its header. A refresh indicator is shown while loading
 * and is cleared by a data observer when rows first arrive. The adapter is released in onDestroy.
 */
package com.solvavel.navra_bayko_jokes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.solvavel.navra_bayko_jokes.adapter.KattaPostRecyclerAdapter;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.VerticalLineDecorator;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

public class KattaUserProfileActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private int no_of_records = 10;
    private static final String TAG = "KattaUserProfileActivity";
    private DatabaseReference databaseReferencePost;
    private RecyclerView mPostRecyclerView;
    private KattaPostRecyclerAdapter mFirebaseAdapter;
    private NetworkConnection networkConnection;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isListLoading;
    /**
     * Parsed from the intent extra in onCreate; its user_id selects which posts are queried.
     */
    private KattaAuthor kattaAuthor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_user_profile_frag);
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Gson gson = new Gson();
        String author_string = getIntent().getStringExtra("author");
        // The extra must hold the author as JSON; the same unparsed string is reused below as the
        // adapter header.
        kattaAuthor = gson.fromJson(author_string, KattaAuthor.class);

        mPostRecyclerView = (RecyclerView) this.findViewById(R.id.postRecyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // Together with setReverseLayout below, rows are drawn from the bottom up in reverse
        // order, so the adapter's last item appears at the top.
        mLinearLayoutManager.setStackFromEnd(true);
        databaseReferencePost = KattaFirebaseLinks.getPostRef();
        // The query orders by author/user_id and keeps only entries equal to this author's id. The
        // adapter is built before the network check, so onDestroy's cleanup always has an object.
        mFirebaseAdapter = new KattaPostRecyclerAdapter(this, KattaPost.class, R.layout.katta_home_fragment_item,
                KattaPostRecyclerAdapter.PostViewHolder.class, databaseReferencePost.orderByChild("author/user_id").equalTo(kattaAuthor.getUser_id()), mPostRecyclerView, false);
        mLinearLayoutManager.setReverseLayout(true);
        networkConnection = new NetworkConnection(this);
        // Only with network is the list given its layout manager, decoration and adapter;
        // otherwise just the settings alert is shown.
        if(networkConnection.isNetworkAvailable()){
        if (mPostRecyclerView != null) {
            // Posted so the indicator is switched on from the message queue, after the layout has
            // been set up.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            mPostRecyclerView.setLayoutManager(mLinearLayoutManager);
            mPostRecyclerView.addItemDecoration(new VerticalLineDecorator(2));
            mPostRecyclerView.setAdapter(mFirebaseAdapter);
            mFirebaseAdapter.setHeader(true,author_string);
            // The first inserted range ends the loading state and hides the indicator. If the
            // author has no posts, no insertion fires and only a pull gesture stops the spinner.
            mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    isListLoading = false;
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        }else
        {
            networkConnection.showSettingsAlert();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends a screen-view hit under a fixed screen name, then turns on advertising-id collection
     * for the tracker.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("User Profile Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onRefresh() {
        // No reload happens here; the pull gesture only dismisses the indicator.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the adapter release what it holds for its query when the activity goes away.
        mFirebaseAdapter.cleanup();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button; every item reports as handled.
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return true;
    }
}
