/*
 * Setting up the screen first starts the category sync service, then builds a three-tab pager that
 * TabLayout labels from getPageTitle. Two buttons open the post editor and the bookmark list as
 * separate activities. The tabs and the buttons share no state; each fragment is built on its own.
 */
package com.solvavel.navra_bayko_jokes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solvavel.navra_bayko_jokes.fragment.KattaHomeFragment;
import com.solvavel.navra_bayko_jokes.fragment.KattaMyProfileFragmnent;
import com.solvavel.navra_bayko_jokes.fragment.MarathiKattaFragmnent;
import com.solvavel.navra_bayko_jokes.service.CategoryPullIntentService;

/**
 * Home of the Katta community, reached after sign-in: tabs for the feed, the categories and the
 * user's own profile, with actions to write a post and to open the bookmarks. It also starts the
 * category sync.
 */
public class KattaHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.katta_home_activity);

        // Runs on every onCreate, including when the activity is recreated. The boolean is passed
        // as it stands.
        CategoryPullIntentService.startActionFoo(this, true);

        // The array's length is the tab count, so adding a tab takes both a title here and a
        // branch in getItem. Every position after 1 gets the profile fragment.
        final int[] titles = {R.string.kc_tab_feed, R.string.kc_tab_categories, R.string.kc_tab_profile};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // exists in the manager yet, so each tab's fragment is created once and then
                // reused.
                if (position == 0) {
                    return new KattaHomeFragment();
                } else if (position == 1) {
                    return new MarathiKattaFragmnent();
                }
                return new KattaMyProfileFragmnent();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        findViewById(R.id.add_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KattaHomeActivity.this, KattaAddPostAcivity.class));
            }
        });
        findViewById(R.id.bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(KattaHomeActivity.this, KattaBookMarkActivity.class));
            }
        });
    }
}
