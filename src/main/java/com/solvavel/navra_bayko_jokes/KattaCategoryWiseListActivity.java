package com.solvavel.navra_bayko_jokes;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.solvavel.navra_bayko_jokes.fragment.KattaCatFragment_Like;
import com.solvavel.navra_bayko_jokes.fragment.KattaCatFragment_Time;

/**
 * Posts of one category, in two tabs: the newest ("fresh") and the most shared ("viral"). The
 * category name comes in the extra "subcat"; both fragments read it from subCat.
 */
public class KattaCategoryWiseListActivity extends AppCompatActivity {

    public String subCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragments' views are created, which read it.
        subCat = getIntent().getStringExtra("subcat");
        setContentView(R.layout.katta_category_wise_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(subCat);

        final int[] titles = {R.string.fresh_posts, R.string.viral_posts};
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new KattaCatFragment_Time() : new KattaCatFragment_Like();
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
    }
}
