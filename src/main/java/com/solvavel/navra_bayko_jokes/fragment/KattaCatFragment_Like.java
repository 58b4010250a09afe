/*
 * Lists the posts of one subcategory from Firebase Realtime Database, ordered by share count, and
 * caches their images on external storage. onCreateView reads the subcategory id from
 * KattaCategoryWiseListActivity, starts the refresh spinner and reads all share counts once. Only
 * after that read ends, with data or cancelled, does getPostsFromFirebase attach a child listener
 * for posts whose main_cat equals that id. Each delivered post gets its count, the whole list is
 * re-sorted, and its image is fetched if it isn't cached. onDestroyView detaches the listener and
 * empties the list, so a rebuilt view loads everything afresh.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.KattaCategoryWiseListActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.KattaPostAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.pojo.KattaPost;
import com.solvavel.navra_bayko_jokes.util.KattaFirebaseLinks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KattaCatFragment_Like extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "KattaCatFragment_Like";
    private String subCatId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    private KattaDatabaseAccess db;
    private List<KattaPost> postList = new ArrayList<>();
    private KattaPostAdapter kattaPostAdapter;
    /**
     * Maps a post id to the number of children under that id in the share-count node; filled once
     * per view in onCreateView.
     */
    private Map<String,Long> shareCount = new HashMap<>();

    StorageReference storageRef;
    FirebaseStorage storage ;
    //Firebase variables
    DatabaseReference dbRefPosts ;
    DatabaseReference dbRefShares ;
    /**
     * Kept so onDestroyView can detach it; stays null until the share-count read has ended.
     */
    private ChildEventListener postsListener;
    /**
     * Folder on external storage where post images are cached under their image names.
     */
    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";
    public int position = -1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.katta_cat_fragment_time, container, false);

        storage = FirebaseStorage.getInstance();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        //flurry
        FlurryAgent.logEvent(getActivity().getResources().getString(R.string.viral_posts));
        db = KattaDatabaseAccess.getInstance(getActivity());
        // Assumes the host activity is KattaCategoryWiseListActivity; any other host makes this
        // cast throw.
        subCatId = ((KattaCategoryWiseListActivity) getActivity()).subCat;

        System.out.println("Subcat id " + subCatId +" "+((KattaCategoryWiseListActivity) getActivity()).subCat);
        //get share count reference from firebase
        dbRefShares = KattaFirebaseLinks.getShareCountRef();
        listView = (ListView) rootView.findViewById(R.id.list_view);
        kattaPostAdapter = new KattaPostAdapter((AppCompatActivity) getActivity(), R.layout.katta_home_fragment_item, postList);
        listView.setAdapter(kattaPostAdapter);

        //tracker
        trackerAnalytics();

        // Posted to the view's queue so the spinner is switched on after the view has been laid
        // out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Share counts have to be in shareCount before posts are added, since each post reads its
        // count from there. For that reason posts are fetched only once this read ends.
        dbRefShares.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshotTemp: dataSnapshot.getChildren()){
                    // getChildrenCount counts only direct children, so a post node with three
                    // entries under it gives 3.
                    shareCount.put(dataSnapshotTemp.getKey(),dataSnapshotTemp.getChildrenCount());
                }
                getPostsFromFirebase();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Without like counts every post counts as unliked.
                getPostsFromFirebase();
            }
        });

        return rootView;
    }

    void getPostsFromFirebase(){
        dbRefPosts = KattaFirebaseLinks.getPostRef();

        //Get post reference from firebase
        postsListener = dbRefPosts.orderByChild("main_cat").equalTo(subCatId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    //Progress bar handling
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);

                    }
                    KattaPost post =  dataSnapshot.getValue(KattaPost.class);
                    // The database key becomes the post id and is also the key for the share-count
                    // lookup below.
                    post.setPostId(dataSnapshot.getKey());
                    // A post missing from shareCount gives null, which KattaPost's order counts as 0.
                    post.setShare_count_post(shareCount.get(dataSnapshot.getKey()));
                    Log.d(TAG,String.valueOf(shareCount.get(dataSnapshot.getKey())));
                    postList.add(post);

                    // The whole list is sorted again after each add, in descending order of
                    // KattaPost's compareTo, so the adapter always sees the full ordering.
                    Collections.sort(postList, Collections.<KattaPost>reverseOrder());

                    // Posts whose image field holds the text no image have nothing to fetch.
                    if(!post.getImage().equals("no image")){
                        downloadImagesFromFirebaseStorage(post.getImage_name());
                    }
                    kattaPostAdapter.notifyDataSetChanged();
                } catch (Exception e){
                    e.printStackTrace();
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
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view's listener delivers every post again, so the list starts empty.
        if (postsListener != null) {
            // The listener was attached to a query, so the same query is built again to detach it;
            // dbRefPosts is always set when postsListener is.
            dbRefPosts.orderByChild("main_cat").equalTo(subCatId).removeEventListener(postsListener);
        }
        postList.clear();
    }

    @Override
    public void onRefresh() {
        // A pull only stops the spinner; posts are not fetched again, because the attached child
        // listener already delivers new ones.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    public void downloadImagesFromFirebaseStorage(final String image_name){
        try {
            File file = new File(root, image_name);
            // An image already present in root is not fetched again.
            if(!file.exists()){
                storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example").child("marathi_jokes/" + image_name);
                // The download first goes to a temp file, then is decoded and written again as a
                // PNG under root with the original name; the temp file is deleted either way.
                final File localFile = File.createTempFile("images", "jpg");
                storageRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Decodes the downloaded bytes into a bitmap before the temp file
                                // is removed.
                                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                localFile.delete();
                                SaveImage(bitmap, image_name);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                localFile.delete();
                            }
                        });
            }
        } catch (IOException e) {

        }

    }
    private void SaveImage(Bitmap bitmap, String image_name) {

        File myDir = new File(root);
        // Creates the folder and any missing parents, and does nothing if they already exist.
        myDir.mkdirs();
        File file = new File(myDir, image_name);
        // Any older copy is removed so the write below starts from an empty file.
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 90 has no effect on the output;
            // try-with-resources closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();

        } catch (Exception e) {
            Log.d(TAG, "Save image exception" + e.getMessage());
        }
    }

    public void trackerAnalytics(){
        // Requires the Application to be FirebaseApplication; the tracker it returns records this
        // screen view under the name set below.
        Tracker t = ((FirebaseApplication) getActivity().getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Viral KattaPosts Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        // Advertising-ID collection is switched on only after the screen-view hit above has been
        // sent.
        t.enableAdvertisingIdCollection(true);
    }

}
