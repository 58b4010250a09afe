/*
 * Supplies the fragments for a three-tab ViewPager. Position 0 is a HomeFragment. Positions 1 and
 * 2 are DataFragments told what to show through a "position" argument of 10 or 12 and a "type"
 * argument. The category type is read once from shared preferences in the constructor, so a later
 * change reaches only adapters built afterwards. Each created fragment is logged as a Flurry tab
 * event and kept in a SparseArray until destroyItem drops it, so getRegisteredFragment returns the
 * live fragment for a tab, or null.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.fragment.DataFragment;
import com.solvavel.navra_bayko_jokes.fragment.HomeFragment;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PagerAdapter extends FragmentStatePagerAdapter {
    Activity activity;
    int mNumOfTabs;
    SharedPreferenceManager sfm;
    int type;
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public PagerAdapter(FragmentManager fm, int NumOfTabs, Activity activity) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.activity = activity;
        sfm = new SharedPreferenceManager(activity);
        // Read once here, and every DataFragment this adapter creates gets this value.
        type = sfm.getInt("cat_type");
        System.out.println("*position " + type);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;
        // Any position other than 0, 1 or 2 matches no case and returns null.
        switch (position) {
            case 0:
                flurry_track1(activity.getResources().getString(R.string.home), "Tab");
                HomeFragment tab1 = new HomeFragment();
                frag = tab1;
                Bundle args1 = new Bundle();
                args1.putInt("position", 0);
                tab1.setArguments(args1);
                registeredFragments.put(position, frag);
                break;

            case 1:
                flurry_track1(activity.getResources().getString(R.string.all_cat), "Tab");
                frag = new DataFragment();
                Bundle args2 = new Bundle();
                args2.putInt("position", 10);
                args2.putInt("type", type);
                frag.setArguments(args2);
                registeredFragments.put(position, frag);

                break;
            case 2:
                flurry_track1(activity.getResources().getString(R.string.fav), "Tab");
                frag = new DataFragment();
                Bundle args3 = new Bundle();
                args3.putInt("position", 12);
                args3.putInt("type", type);
                frag.setArguments(args3);
                registeredFragments.put(position, frag);
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base class removes the fragment, so
        // getRegisteredFragment returns null for pages the pager no longer holds.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * Logs an event named after the tab, with one parameter keyed by the source_click string whose
     * value is the source; every call shown passes "Tab".
     */
    void flurry_track1(String name, String source) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(activity.getResources().getString(R.string.source_click), source);
        FlurryAgent.logEvent(name, articleParams);
    }

}
