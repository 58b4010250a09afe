/*
 * Lists the posts of one category in a ListView and caches each post's picture on external
 * storage. onCreateView takes the category from the host activity, wires the adapter, and on the
 * next frame shows the spinner and attaches a child listener to the post query. Each delivered
 * post is added to postList, the list is resorted and the adapter refreshed; a picture not yet
 * cached is downloaded, decoded and saved as PNG. postList is shared by the listener and the
 * adapter, and onDestroyView detaches the listener and empties the list.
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
import java.util.List;

public class KattaCatFragment_Time extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "KattaCatFragment_Time";

    private KattaDatabaseAccess db;

    private KattaPostAdapter kattaPostAdapter;
    DatabaseReference postRef;
    private ChildEventListener postListener;

    FirebaseStorage storage;
    StorageReference storageRef;


    /**
     * Folder on external storage where downloaded pictures are cached;
     * downloadImagesFromFirebaseStorage checks it and SaveImage writes into it, creating it when
     * needed.
     */
    String root = Environment.getExternalStorageDirectory().toString() + "/Marathi Jokes";

    /**
     * The adapter is given this same list instance, so adding and sorting here, followed by
     * notifyDataSetChanged, is what updates the screen.
     */
    private List<KattaPost> postList = new ArrayList<KattaPost>();

    /**
     * Value that a post's main_cat must equal to be shown; it is read from the host activity in
     * onCreateView before the listener is attached.
     */
    private String subCatId;

    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.katta_cat_fragment_time, container, false);

        storage = FirebaseStorage.getInstance();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        FlurryAgent.logEvent(getActivity().getResources().getString(R.string.fresh_posts));

        db = KattaDatabaseAccess.getInstance(getActivity());

        // The host activity must be KattaCategoryWiseListActivity, or this cast throws; its subCat
        // must already be set when this view is created.
        subCatId = ((KattaCategoryWiseListActivity)getActivity()).subCat;

        System.out.println("Subcat id "+subCatId+" "+ ((KattaCategoryWiseListActivity)getActivity()).subCat);

        listView = (ListView) rootView.findViewById(R.id.list_view);

        kattaPostAdapter = new KattaPostAdapter((AppCompatActivity) getActivity(), R.layout.katta_home_fragment_item, postList);

        listView.setAdapter(kattaPostAdapter);

        postRef = KattaFirebaseLinks.getPostRef();

        View.inflate(getActivity(), R.layout.katta_load_more_footer, null);

        trackerAnalytics();

        // Posting defers the spinner and the first query until the layout is attached, so
        // setRefreshing takes effect; the spinner stays on until the first post arrives or the
        // user pulls down.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromFirebase();
            }
        });

        return rootView;
    }

    void loadDataFromFirebase(){
        // The listener is kept so onDestroyView can remove it; a new view then adds a new one.
        postListener = postRef.orderByChild("main_cat").equalTo(subCatId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // The first delivered post turns the spinner off, and later calls find it
                    // already off; when no post matches, this never runs.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // called once for every post of this category
                    KattaPost post = dataSnapshot.getValue(KattaPost.class);
                    // The node key is copied in because only the child values are mapped onto
                    // KattaPost.
                    post.setPostId(dataSnapshot.getKey());

                    postList.add(post);

                    // The literal "no image" marks a post without a picture; any other value
                    // starts a download keyed by image_name, which is skipped there if the file is
                    // already cached.
                    if(!post.getImage().equals("no image"))
                        downloadImagesFromFirebaseStorage(post.getImage_name());

                    // The list is resorted on every add using KattaPost's own ordering reversed,
                    // so the greatest comes first; with n posts it is sorted n times. KattaPost
                    // must be Comparable, or the exception is caught below.
                    Collections.sort(postList, Collections.<KattaPost>reverseOrder());
                    kattaPostAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Edits, removals and moves are not applied, so postList only grows while this
            // listener is attached.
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
        if (postListener != null) {
            // The query is built with the same child and value as in loadDataFromFirebase, so the
            // removal matches the query the listener was added to.
            postRef.orderByChild("main_cat").equalTo(subCatId).removeEventListener(postListener);
        }
        postList.clear();
    }

    @Override
    public void onRefresh() {

        // Pulling down only hides the spinner and makes no new query; the child listener already
        // delivers posts as they are added.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void downloadImagesFromFirebaseStorage(final String image_name){

        // A file of this name already in the cache folder means the picture was saved before, so
        // nothing is downloaded.
        File file = new File(root, image_name);

        if (!file.exists()) {
            try {
                storageRef = storage.getReferenceFromUrl("gs://sample-bucket.example").child("marathi_jokes/" + image_name);

                // Each download goes into a new temp file first, is decoded only after the
                // transfer succeeds, and the temp file is deleted either way.
                final File localFile = File.createTempFile("images", "jpg");
                storageRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // decodeFile returns null for bytes it cannot decode; SaveImage
                                // then fails inside its try and only logs.
                                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                localFile.delete();
                                SaveImage(bitmap, image_name);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        localFile.delete();
                    }
                });
            } catch (IOException e1) {
            }
        }
    }

    private void SaveImage(Bitmap bitmap, String image_name) {

        File myDir = new File(root);

        // mkdirs creates the cache folder and any missing parent on first use, and does nothing
        // once the folder exists.
        myDir.mkdirs();

        File file = new File(myDir, image_name);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 90 has no effect, and the bytes are PNG
            // whatever extension image_name has. The try-with-resources closes the stream even
            // when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            Log.d(TAG, "Save image exception" + e.getMessage());
        }
    }

    public void trackerAnalytics() {
        // Requires the application object to be FirebaseApplication; sends one screen view under
        // the given screen name.
        FirebaseApplication application = (FirebaseApplication) getActivity().getApplication();
        Tracker t = application.getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Fresh KattaPosts activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }
}
