/*
 * Home screen with three image buttons, each opening the same tabbed screen for a different
 * category type. A click stores its own cat_type value, 1, 2 or 3, in shared preferences and then
 * replaces the content_frame container with a new TabbedFragment tagged "t".
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

public class MainHomeActivity extends Fragment {
    ImageView bandya_guruji,admin_jokes,navra_bayko;

    SharedPreferenceManager sfm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_home_fragment, container, false);
        sfm= new SharedPreferenceManager(getActivity());
        // The view with id navra_bayko ends up storing cat_type 2, the view with id bandya_guruji
        // stores 1, and admin_jokes stores 3.
        bandya_guruji=(ImageView) rootView.findViewById(R.id.navra_bayko);
        navra_bayko=(ImageView)rootView.findViewById(R.id.bandya_guruji);
        admin_jokes=(ImageView)rootView.findViewById(R.id.admin_jokes);


        bandya_guruji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TabbedFragment();
                // The three handlers differ only in this value; the new TabbedFragment is given no
                // arguments.
                sfm.setInt("cat_type",2);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // replace removes whatever fragment is in content_frame, this one included, and no
                // back stack entry is added, so Back does not return here through the fragment
                // manager.
                fm.beginTransaction().replace(R.id.content_frame, fragment, "t").commit();
            }
        });
        navra_bayko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TabbedFragment();
                sfm.setInt("cat_type",1);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame, fragment, "t").commit();
            }
        });
        admin_jokes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TabbedFragment();
                sfm.setInt("cat_type",3);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame, fragment, "t").commit();
            }
        });

        return rootView;
    }
}
