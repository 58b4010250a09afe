/*
 * Shows jokes one per page in a swipeable pager, choosing which list to load by a type code. The
 * type comes from a pending notification flag in shared preferences or, failing that, from the
 * launching intent. onCreate reads the category and start position and wires a floating button
 * that counts taps toward an interstitial ad before opening a random-joke dialog; viewpager() then
 * fills the pager. Swiping marks each joke as seen and lowers a shared unseen counter. Shared
 * preferences hold all state shared with other screens: "cat_type", "noti", "random_not",
 * "unseen…", "unseen_cnt", "show_ad" and "cnt".
 */
package com.solvavel.navra_bayko_jokes;

import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solvavel.navra_bayko_jokes.adapter.ViewPagerAdapter;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.RandomDialog;
import com.solvavel.navra_bayko_jokes.fragment.ColorListActivity;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;
import com.solvavel.navra_bayko_jokes.viewpager_anim.CubeOutTransformer;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleRow extends AppCompatActivity {
    private InterstitialAd interstitial;
    RandomDialog dialog;
    FragmentManager manager;
    SharedPreferenceManager sfm;
    int type;//type 1-notification
    private FloatingActionButton FAB;
    int catType;
    private String like;
    private String[] categories;
    private String quote;
    private String id;
    ViewPager viewPager;
    PagerAdapter adapter;
    /**
     * Holds Data items from the database; when online, one placeholder is inserted at index 1, so
     * positions and the page count include it.
     */
    ArrayList<Object> data = new ArrayList<>();
    String value;
    DatabaseAccess databaseAccess;
    int pos;
    private TextView Title;
    TextView page_cnt;
    /**
     * Preference key counting floating-button taps between interstitial displays.
     */
    String SHOW_AD_PREF = "show_ad";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView inflates the layout, or the chosen font-size style would
        // not reach these views.
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_row);
        sfm = new SharedPreferenceManager(getApplicationContext());
        catType = sfm.getInt("cat_type");
        databaseAccess = DatabaseAccess.getInstance(this);
        page_cnt = (TextView) findViewById(R.id.page_cnt);
        // Starts loading early so an ad may be ready by the second floating-button tap.
        interstitial_ad();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Title = (TextView) toolbar.findViewById(R.id.toolbar_text);
        trackerAnalytics();

        // The notification path clears the flag to "" so the next launch uses intent extras
        // instead. Type 1 falls to the default branch in viewpager(), and the start page comes
        // from "random_not".
        if (sfm.getString("noti").equals("ok")) {
            pos = sfm.getInt("random_not");
            type = 1;
            sfm.setString("noti", "");
            FlurryAgent.logEvent(getResources().getString(R.string.notification));
        } else {
            // Both extras default to 0 when absent, which loads the full list from its first page.
            type = getIntent().getIntExtra("posi", 0);
            System.out.println("***TYPE VALUE " + type);
            pos = getIntent().getIntExtra("pos", 0);
            value = getIntent().getStringExtra("val");
            System.out.println("*Pos " + pos);
        }
        FAB = (FloatingActionButton) findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.floating_refresh));

                // The count is persisted, so taps on separate visits add up. Stored 0 becomes 1
                // with no ad; stored 1 becomes 2, which shows the ad if one is loaded and resets
                // to 0 either way.
                int cnt = sfm.getInt(SHOW_AD_PREF);
                int new_cnt = cnt + 1;
                sfm.setInt(SHOW_AD_PREF, new_cnt);
                System.out.println("Show ad cnt " + new_cnt);
                if (new_cnt == 2) {
                    displayInterstitial();
                    System.out.println("SHOW INTERSTITIAL AD....");
                    sfm.setInt(SHOW_AD_PREF, 0);
                }

                manager = getFragmentManager();
                dialog = new RandomDialog();
                dialog.show(manager, "dialog");
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                final Data dataVal = (Data) data.get(position);
                // An empty stored value means this joke id was never shown. The first visit stores
                // "true" and decrements "unseen_cnt"; later visits skip both steps. The ad page's
                // placeholder has no text and is no joke, so it is skipped.
                if (!"".equals(dataVal.quote) && sfm.getString("unseen" + dataVal.id).equals("")) {
                    System.out.println("SINGLE ROW null");
                    sfm.setString("unseen" + dataVal.id, "true");
                    sfm.setInt("unseen_cnt", sfm.getInt("unseen_cnt") - 1);
                }
                // Position is zero-based, so position 4 in a 20-item list shows "5/20".
                page_cnt.setText(Integer.toString(position + 1) + "/" + Integer.toString(data.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the listener is attached. The starting page's counter text is still set
        // inside viewpager() directly.
        viewpager();


        // When the stored "cnt" is exactly 4, the random dialog opens at once and cannot be
        // cancelled by the user.
        if (sfm.getInt("cnt") == 4) {
            manager = getFragmentManager();
            dialog = new RandomDialog();
            dialog.show(manager, "dialog");
            dialog.setCancelable(false);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar's up arrow closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            System.out.println("Home pressed");
            finish();

        }
        return super.onOptionsItemSelected(menuItem);

    }

    /**
     * Opens the database, loads the list for the current category by type (12 gives favourites, 13
     * the top 50, any other value the full list), builds the adapter and closes the database. It
     * must run after Title, page_cnt and catType are set.
     */
    void viewpager() {
        databaseAccess.open();
        if (type == 12) {
            Title.setText("बुकमार्क");
            data = databaseAccess.getFav(catType);
        } else if (type == 13) {
            Title.setText("टॉप ५०");
            data = databaseAccess.get_top_50(catType);
        } else {
            Title.setText("जोक्स");
            data = databaseAccess.getData(catType);
            System.out.println("SINGLE ROW ARRAYLIST " + data);
        }

        // Refills the unseen counter with the database size whenever it reaches zero, so the
        // countdown restarts.
        if (sfm.getInt("unseen_cnt") == 0) {
            sfm.setInt("unseen_cnt", databaseAccess.getSize());
        }
        // The ad page is inserted after the first item, so the list must not be empty
        if (isNetworkAvailable() && !data.isEmpty()) {
            // Placeholder with id "1". For example, 10 jokes become 11 pages, and the former
            // second joke moves to index 2. The true flag tells the adapter an ad page is present.
            data.add(1, new Data("1", "", 1));
            adapter = new ViewPagerAdapter(getApplicationContext(), data, true);
        } else {
            adapter = new ViewPagerAdapter(getApplicationContext(), data, false);
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
        viewPager.setPageTransformer(true, new CubeOutTransformer());
        page_cnt.setText(Integer.toString(pos + 1) + "/" + Integer.toString(data.size()));
        databaseAccess.close();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * "font1" or an unset value applies the small style, "font3" the large one and a colour name
     * its style. Any other non-empty value leaves the default theme.
     */
    private void setAppTheme() {
        if (!FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("")) {
            if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font1")) {
                setTheme(R.style.FontSizeSmall);
                System.out.println("font1");

            } else if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font3")) {
                setTheme(R.style.FontSizeLarge);
                System.out.println("font3");
            } else if (Arrays.asList(ColorListActivity.colorThemeNames).contains(FirebaseApplication.preferenceGetString("AppliedTheme", ""))) {
                setTheme(getResources().getIdentifier(FirebaseApplication.preferenceGetString("AppliedTheme", ""), "style", getPackageName()));
            }
        } else {
            setTheme(R.style.FontSizeSmall);
            System.out.println("else font1");

        }
    }

    /**
     * Builds a new interstitial each call, replacing the field, and starts loading it; the
     * listener does nothing.
     */
    public void interstitial_ad() {

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Does nothing until an ad has loaded. After showing, it starts loading a replacement for the
     * next turn.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial_ad();
        }
    }

    /**
     * Sends one screen-view hit under a fixed screen name and turns on advertising id collection
     * for this tracker.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getApplication()).getTracker(
                FirebaseApplication.TrackerName.APP_TRACKER);

        t.setScreenName("Full Joke Activity");

        // Build and send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }

}
