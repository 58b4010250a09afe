/*
 * Lists promoted apps from the Firebase Realtime Database "links" node in a grid, leaving out apps
 * already installed on the device. onCreateView attaches a child listener. For each added entry,
 * the listener takes the package name after the last '=' in its link, checks it with
 * PackageManager and appends unknown apps to arrayList. After every append the whole list is
 * copied in reverse and a new CrossPromoAdapter is set, so the newest entry shows first.
 * onDestroyView removes the listener that onCreateView registered.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.solvavel.navra_bayko_jokes.CrossPromotion;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.CrossPromoAdapter;

import java.util.ArrayList;
import java.util.Map;

public class OtherAppsFragment extends Fragment {
    private GridView gridView;
    /**
     * Passed unchanged to every CrossPromoAdapter the listener creates.
     */
    String UTM="navra_bayko_jokes";
    DatabaseReference databaseReference,linksReference;
    /**
     * The "links" listener, kept so onDestroyView can remove it before the fragment is detached.
     */
    private ChildEventListener linksListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView=inflater.inflate(R.layout.other_apps,container,false);
      gridView=(GridView) rootView.findViewById(R.id.grid_view);
      trackerAnalytics("Other Apps Activity");
        databaseReference = FirebaseDatabase.getInstance().getReference();
        linksReference = databaseReference.child("links");
        // keepSynced keeps a local copy of "links" up to date, so the entries can come from cache
        // when the view is created again.
        linksReference.keepSynced(true);
        // onChildAdded fires once for each existing child and again for each child added later, so
        // the grid fills one entry at a time.
        linksListener = linksReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each child is read as a map; the code expects "name", "link" and "img" entries
                // in it.
                Map<String, String> crossPromotions = (Map) dataSnapshot.getValue();
              // Everything after the last '=' is taken as the package name, e.g. a link ending in
              // "?id=com.example.app" gives "com.example.app"; a link with no '=' gives
              // lastIndexOf -1, so the whole link is used.
              String packagename =crossPromotions.get("link").toString().substring(crossPromotions.get("link").toString().lastIndexOf("=")+1);
                // The listener is removed with the view, so getActivity() is not null here.
                if(isPackageInstalled(packagename,getActivity()))
                   System.out.println("IF CALLED");
                else {
                    arrayList.add(new CrossPromotion(crossPromotions.get("name").toString(), crossPromotions.get("link").toString(), crossPromotions.get("img").toString()));
                    // Rebuilding the adapter from a reversed copy on each add shows entries newest
                    // first: after A and then B arrive, the grid shows B, A.
                    gridView.setAdapter(new CrossPromoAdapter(getActivity(), reverseList(arrayList),UTM));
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
      return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same reference and listener as onCreateView, so no more onChildAdded calls
        // reach this fragment's grid after its view is destroyed.
        linksReference.removeEventListener(linksListener);
    }
    /**
     * getPackageInfo serves as an existence test: it returns normally for an installed package and
     * throws NameNotFoundException otherwise, which becomes false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Builds new CrossPromotion objects in reverse order, so the source list keeps its arrival
     * order; the result is also stored in reverse_arrayList.
     */
    private ArrayList<CrossPromotion> reverseList(ArrayList<CrossPromotion> arrayList) {
        reverse_arrayList = new ArrayList<CrossPromotion>();
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            reverse_arrayList.add(new CrossPromotion(arrayList.get(i).name,arrayList.get(i).link,arrayList.get(i).img));
        }
        return reverse_arrayList;
    }
    private ArrayList<CrossPromotion> reverse_arrayList;
    public void trackerAnalytics(String type) {
        Tracker t = ((FirebaseApplication) getActivity().getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName(type);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    /**
     * Collects promotions that are not installed, in arrival order, across all onChildAdded calls.
     */
    private ArrayList<CrossPromotion> arrayList=new ArrayList<>();
}
