/*
 * Shows a three-page image carousel with a page indicator before registration, and reveals a start
 * button only on the last page. Pressing the button sets the "splash" flag and opens
 * KattaRegistrationActivity, while users whose "signup" flag is already set go straight to the
 * home screen.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.solvavel.navra_bayko_jokes.adapter.KattaSplashViewPagerAdapter;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class KattaSplashScreenActivity extends Activity {

        private ViewPager viewPager;
        Button btn_start;
        KattaSplashViewPagerAdapter myPagerAdapter;
        ArrayList<String> strings = new ArrayList<String>();
        /**
         * Three pages for the pager adapter, so the last page has index 2.
         */
        int[] screen_images = new int[]{
                R.drawable.screen1,
                R.drawable.screen2,
                R.drawable.screen3
        };
        SharedPreferenceManager sfm;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.katta_splash_screen);
            sfm = new SharedPreferenceManager(this);
            //If the user has already signed up, go straight to the home screen
            if (sfm.getBoolean("signup")) {
                Intent i = new Intent(KattaSplashScreenActivity.this, KattaHomeActivity.class);
                startActivity(i);
                // finish only schedules the close, so the pager below is still set up.
                finish();
            }
            btn_start = (Button) findViewById(R.id.btn_start);
            viewPager = (ViewPager) findViewById(R.id.myviewpager);
            strings.add("text1");
            strings.add("text2");
            strings.add("text3");
            myPagerAdapter = new KattaSplashViewPagerAdapter(KattaSplashScreenActivity.this, screen_images);
            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
            viewPager.setAdapter(myPagerAdapter);
            indicator.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 2 is the third and last page, so the start button appears only there
                    // and hides again when the user swipes back.
                    if (position == 2)
                        btn_start.setVisibility(View.VISIBLE);
                    else
                        btn_start.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records that the carousel was completed before moving on to registration.
                    sfm.setBoolean("splash", true);
                    Intent i = new Intent(KattaSplashScreenActivity.this, KattaRegistrationActivity.class);
                    startActivity(i);
                    finish();
                }
            });


        }
}
