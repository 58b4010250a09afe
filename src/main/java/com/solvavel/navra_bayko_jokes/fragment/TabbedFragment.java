/*
 * Hosts a three-tab pager (home, jokes, bookmarks) for the joke type stored in shared preferences
 * under "cat_type". onCreateView reads that type and sends a screen-view hit named after it for
 * types 1 to 3. It then sets the activity title from types_array at that index and links TabLayout
 * and ViewPager in both directions. Swiping pages updates the selected tab through
 * TabLayoutOnPageChangeListener. Tapping a tab moves the pager and records the fragment registered
 * for that position.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.MainActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.PagerAdapter;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

public class TabbedFragment extends Fragment {
  public static final String ARG_POSITION = "position";

    private InterstitialAd interstitial;
  SharedPreferenceManager sfm;
    int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabbed_fragment, container, false);
        sfm=new SharedPreferenceManager(getActivity());
      // The stored type selects both the analytics screen name and the title; any value other than
      // 1, 2 or 3 sends no hit.
      type=  sfm.getInt("cat_type");



        System.out.println("POSITION "+type);
        if(type==1)
        {
            trackerAnalytics("Navra Bayko Jokes");
        }
        if(type==2)
        {
            trackerAnalytics("Bandya Guruji Jokes");
        }
        if(type==3)
        {
            trackerAnalytics("Admin Jokes");
        }

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            tabLayout.addTab(tabLayout.newTab().setText("होम"));
            tabLayout.addTab(tabLayout.newTab().setText("जोक्स"));
            tabLayout.addTab(tabLayout.newTab().setText("बुकमार्क"));

        // GRAVITY_FILL spreads the three tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The tab count is read after the three tabs are added, so the adapter gets 3 pages; tabs
        // must be added before this line.
        final PagerAdapter adapter = new PagerAdapter
                (getActivity().getSupportFragmentManager(), tabLayout.getTabCount(),getActivity());
        viewPager.setAdapter(adapter);
        String[] s= getResources().getStringArray(R.array.types_array);
        // type is used directly as an array index, so types_array needs an entry at every stored
        // value, e.g. type 2 needs at least three items.
        System.out.println("*** "+type+"   "+s[type]);
        ((MainActivity)getActivity()).setTitle(s[type]);

        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                // Each tap moves the pager to the matching page and asks the adapter to refresh
                // its pages.
                adapter.notifyDataSetChanged();
                int position=tab.getPosition();
                // Keeps the page fragment the adapter registered for the tapped position.
                selectedFragment=adapter.getRegisteredFragment(position);


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        return rootView;
    }
    private  Fragment selectedFragment;
    /**
     * Sends one screen-view hit under the given name; the cast requires the fragment to be
     * attached to an activity of this app.
     */
    public void trackerAnalytics(String activty_name) {
        Tracker t = ((FirebaseApplication) getActivity().getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName(activty_name);
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }



}
