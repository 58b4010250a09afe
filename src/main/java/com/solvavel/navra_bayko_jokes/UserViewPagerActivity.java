/*
 * Shows the string items passed in the launching Intent as a swipeable pager, opened at a given
 * position under a given toolbar title. onCreate reads the "data", "title" and "pos" extras, binds
 * the list to a UserViewPagerAdapter, jumps to the requested page and applies a cube page
 * transform, and it also logs a screen view.
 */
package com.solvavel.navra_bayko_jokes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavel.navra_bayko_jokes.adapter.UserViewPagerAdapter;
import com.solvavel.navra_bayko_jokes.viewpager_anim.CubeOutTransformer;

import java.util.ArrayList;

public class UserViewPagerActivity extends AppCompatActivity {
    UserViewPagerAdapter adapter;
    String title;
    ViewPager viewPager;
    int pos;
    ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_row_user);
        trackerAnalytics();
        // Replaces the empty list created at the field; getStringArrayListExtra returns null when
        // the Intent has no "data" extra.
        arrayList = getIntent().getStringArrayListExtra("data");
        title = getIntent().getStringExtra("title");
        // With no "pos" extra the pager opens on the first item.
        pos = getIntent().getIntExtra("pos", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView Title = (TextView) toolbar.findViewById(R.id.toolbar_text);
        Title.setText(title);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new UserViewPagerAdapter(getApplicationContext(), arrayList);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so that the page at pos exists when the pager moves to it.
        viewPager.setCurrentItem(pos);
        viewPager.setPageTransformer(true, new CubeOutTransformer());
    }

    /**
     * Same screen-view hit as in UserDataFragment, under this screen's own name; requires the
     * application to be a FirebaseApplication.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Vinodi Katta List Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }
}
