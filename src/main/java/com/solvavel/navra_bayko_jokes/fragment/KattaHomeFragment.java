/*
 * Shows the newest posts in a RecyclerView, ten at a time in key order, and pages older posts in
 * when the adapter asks for more. The adapter is built over the last ten keys, and a reversed
 * layout puts its last item, the greatest key, at the top. Its load-more callback swaps in a query
 * ending at a given key, and lastLoadMoreKey keeps the same key from being requested twice in a
 * row. An insertion observer stops the spinner and offers a snackbar for insertions starting at
 * index nine or later. onDestroyView releases the adapter and the paging state.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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
import com.google.firebase.database.Query;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.KattaPostRecyclerAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;
import com.solvavel.navra_bayko_jokes.util.VerticalLineDecorator;

import java.io.File;
import java.io.FileOutputStream;

public class KattaHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "KattaHomeFragment";

    private CoordinatorLayout coordinatorLayout;

    private KattaPostRecyclerAdapter mFirebaseAdapter;
    DatabaseReference databaseReferencePost;

    FirebaseStorage storage;
    StorageReference storageRef;

    private NetworkConnection networkConnection;

    /**
     * Page size. It is the limit of the first query and of each load-more query, the minimum item
     * count before load-more runs, and the index threshold for the snackbar.
     */
    int no_of_records = 10;

    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";

    /**
     * Set by the first insertion starting at an index of at least no_of_records - 1; only
     * insertions after that show the snackbar.
     */
    private boolean isSecondTimeTrue;

    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isListLoading;

    private Query query;

    private KattaDatabaseAccess kattaDatabaseAccess;

    int list_count=2000;

    /** The key the last load-more started from; the same key again means no older post came. */
    private String lastLoadMoreKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.katta_home_fragment, container, false);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        databaseReferencePost = KattaFirebaseLinks.getPostRef();

        storage = FirebaseStorage.getInstance();

        RecyclerView mPostRecyclerView = (RecyclerView) rootView.findViewById(R.id.postRecyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setStackFromEnd(true);

        // orderByKey().limitToLast(10) yields the ten greatest keys in ascending order, so the
        // adapter's last position holds the greatest key.
        mFirebaseAdapter = new KattaPostRecyclerAdapter((AppCompatActivity) getActivity(), KattaPost.class, R.layout.katta_home_fragment_item, KattaPostRecyclerAdapter.PostViewHolder.class, databaseReferencePost.orderByKey().limitToLast(no_of_records),mPostRecyclerView,false);
        // With reverse layout the last adapter position is drawn at the top, so the greatest key
        // appears first.
        mLinearLayoutManager.setReverseLayout(true);
        mPostRecyclerView.setLayoutManager(mLinearLayoutManager);

        mPostRecyclerView.addItemDecoration(new VerticalLineDecorator(2));

        networkConnection = new NetworkConnection(getContext());
        // When offline, the adapter is never attached and only the settings alert shows; the
        // listeners below are still registered on the adapter.
        if (networkConnection.isNetworkAvailable()) {
            mPostRecyclerView.setAdapter(mFirebaseAdapter);
            // Posted so the spinner shows once the layout is attached; the observer below turns it
            // off on the first insertion.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            networkConnection.showSettingsAlert();
        }

        mFirebaseAdapter.setLoadMoreListener(new KattaPostRecyclerAdapter.OnLoadMoreListener() {
            public void onLoadMore(final String postKey) {
                System.out.println("Firebase adapter get item count "+mFirebaseAdapter.getItemCount());
                // Fewer items than one page, or the first key of the last load-more again (its page
                // brought nothing older), means the oldest post has already been reached, so no
                // further query is made.
                if (mFirebaseAdapter.getItemCount() >= no_of_records && !postKey.equals(lastLoadMoreKey)) {
                    Log.d(TAG, "onLoadMore.... " + postKey);
                    lastLoadMoreKey = postKey;

                    mFirebaseAdapter.addLoaderToList();
                    // endAt is inclusive, so the page is the ten keys ending at postKey in key
                    // order with postKey itself included. For example, with postKey "m" and every
                    // letter present, it returns d through m.
                    mFirebaseAdapter.setFirebaseArray(databaseReferencePost.orderByKey().endAt(postKey).limitToLast(no_of_records));
                }
            }
        });

        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                Log.d(TAG, "onItemRangeInserted: " + positionStart + " item count " + itemCount);
                if (swipeRefreshLayout != null) {
                    isListLoading = false;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                // With pages of ten, this holds for any insertion starting at index 9 or later,
                // for example an insertion at 12 after ten items are shown.
                if (positionStart >= (no_of_records - 1)) {
                    if (isSecondTimeTrue) {

                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.new_posts), Snackbar.LENGTH_SHORT).setAction(getString(R.string.yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The last adapter position is the top row in the reversed layout,
                                // so this scrolls to the newest post.
                                mPostRecyclerView.smoothScrollToPosition(mFirebaseAdapter.getItemCount() - 1);
                            }
                        });

                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

                        snackbar.show();

                    }
                    // The flag is set after the check, so the first qualifying insertion only arms
                    // the snackbar.
                    isSecondTimeTrue = true;
                }

                Log.d(TAG, "onItemRangeInserted zz xx cc .... " + positionStart + " ic " + itemCount);

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {

        // Pulling down only hides the spinner; the adapter's query is not reissued.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Writes the bitmap as PNG into the image folder, creating the folder when missing and
     * replacing any file of the same name; failures are logged.
     */
    private void SaveImage(Bitmap bitmap, String image_name) {

        File myDir = new File(root);

        myDir.mkdirs();

        File file = new File(myDir, image_name);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.d(TAG, "Save image exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requires the application object to be FirebaseApplication; sends one screen view named for
     * this list.
     */
    public void trackerAnalytics() {
        FirebaseApplication application = (FirebaseApplication) getActivity().getApplication();
        Tracker t = application.getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("All KattaPosts Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter's database listeners so they stop calling into a destroyed view;
        // the next view builds its own adapter and pages from its newest posts again.
        mFirebaseAdapter.cleanup();
        lastLoadMoreKey = null;
    }
}
