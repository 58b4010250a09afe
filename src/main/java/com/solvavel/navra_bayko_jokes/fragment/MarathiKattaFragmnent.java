/*
 * Shows katta categories from KattaDatabaseAccess in a grid and opens
 * KattaCategoryWiseListActivity for the tapped one. onCreateView loads the category list once,
 * binds it to the grid through KattaAdapter, wires the click handler and sends a screen-view hit.
 * The adapter and the click handler read the same categories list, so a grid position maps
 * directly to a list index. As a KattaFeedBackFragment listener, it stores the user's age answer
 * in shared preferences.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.KattaCategoryWiseListActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.KattaAdapter;
import com.solvavel.navra_bayko_jokes.database.KattaDatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.KattaCategoriesDialog;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MarathiKattaFragmnent extends Fragment implements KattaFeedBackFragment.OnFragmentInteractionListener {
    private static final String TAG = MarathiKattaFragmnent.class.getSimpleName();
    GridView gridView;

    private KattaDatabaseAccess db;

    /**
     * Starts as an empty list so the field is never null; onCreateView replaces it with the
     * database result before the adapter and click handler read it.
     */
    private List<KattaCategory> categories = new ArrayList<>();
    private Animation animation;
    private SharedPreferenceManager sharedPreferenceManager;
    KattaCategoriesDialog dialog;
    FragmentManager manager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.katta_marathi_katta_frag, container, false);
        db = KattaDatabaseAccess.getInstance(getActivity());
        // Categories are read once per view creation, so the grid shows what the database held at
        // that moment.
        categories = db.getCategories();
        System.out.println("Categories size " + categories.size());
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.back_to_front_animation);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        gridView.setAdapter(new KattaAdapter(getActivity(), R.layout.katta_maarthi_katta_item, categories));
        // Created here because it needs the activity; onFragmentInteraction writes through it, so
        // that callback expects onCreateView to have run first.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), KattaCategoryWiseListActivity.class);
                System.out.println("**cat " + categories.get(i).getName());
                // The category name, not its index, is sent under the "subcat" key; tapping the
                // third cell reads categories.get(2) from the list the adapter was given.
                intent.putExtra("subcat", categories.get(i).getName());
                startActivity(intent);
            }
        });

        trackerAnalytics();

        return rootView;
    }


    /**
     * Reports this screen under a fixed name to the app tracker; the cast to FirebaseApplication
     * requires the fragment to be attached to an activity of this app.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getActivity().getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Categories Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onFragmentInteraction(boolean isAbove18) {
        // Saving under "above_18" keeps the answer after this fragment is gone.
        sharedPreferenceManager.setBoolean("above_18", isAbove18);
    }
}
