/*
 * Builds the home screen for one joke category read from preferences. The screen has a daily
 * quote, a random joke that a refresh button replaces, a WhatsApp share button, and a horizontal
 * carousel of five random jokes that scrolls itself. onCreateView stamps today's date, then
 * quoteOfDay compares it with the date the daily set was last built, so the top 50 and the daily
 * quote change at most once a day per category. Random picks draw indexes from 1 to size - 1 of
 * DatabaseAccess.getData(type), and the latest pick is kept in ran, which the tap handlers pass on
 * to SingleRow. A Timer and a main-thread Handler drive the carousel until onDestroyView stops
 * both.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.SingleRow;
import com.solvavel.navra_bayko_jokes.adapter.RecyclerView_Adapter;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {
    public static final String ARG_POSITION = "position";
    /**
     * Carousel step, built in populatRecyclerView; kept in a field so onDestroyView can remove it
     * from handler.
     */
    Runnable Update;
    DatabaseAccess db;
    SharedPreferenceManager sfm;
    /**
     * Rows of the current category as last loaded by setRandomSentence; index 0 is never picked by
     * the random draws.
     */
    ArrayList<Object> random = new ArrayList<>();
    ArrayList<Object> random_list = new ArrayList<>();
    /**
     * The jokes shown in the carousel; its size sets where currentPage wraps back to the start.
     */
    ArrayList<Object> random_5_list = new ArrayList<>();
    /**
     * Category number, read from the cat_type preference in onCreateView; it keys the per-category
     * preferences and the database queries.
     */
    int type;
    FloatingActionButton FAB;
    TextView random_text, text_of_day;
    ImageView btn_refresh;
    String link;
    private RecyclerView recyclerView;
    /**
     * Index of the latest random pick, set by quoteOfDay, populatRecyclerView and
     * setRandomSentence and read by the random_text tap handler, so that tap opens whatever was
     * drawn last.
     */
    private int ran;
    int[] colors;
    /**
     * Next carousel position to scroll to; wraps back to 0 once it reaches the list size.
     */
    private int currentPage = 0;
    /**
     * Created on the main thread, so runnables posted to it from the Timer thread run where views
     * may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Scrolls the carousel; cancelled in onDestroyView.
     */
    private Timer swipeTimer;
    private InterstitialAd interstitial;
    /**
     * Preference key counting refresh taps between interstitial attempts.
     */
    String SHOW_AD_PREF = "show_ad_home";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, container, false);
        sfm = new SharedPreferenceManager(getContext());
        System.out.println("*ARGUEMENT "+type);
        db = DatabaseAccess.getInstance(getActivity());
        link=getResources().getString(R.string.app_name)+" - \n https://play.google.com/store/apps/details?id="+ getActivity().getPackageName();
        random_text = rootView.findViewById(R.id.text);
        text_of_day = rootView.findViewById(R.id.text_day);
        btn_refresh = rootView.findViewById(R.id.refresh_btn);
        //AD
        interstitial_ad();

        //CATEGORY NUMBER
        type = sfm.getInt("cat_type");

        // Today's date is stored before quoteOfDay runs, since that method compares it with the
        // date the daily set was last built.
        sfm.setString("date1_top50_" + type, giveDate());
        System.out.println("CURRENT DATE :" + giveDate());
        quoteOfDay();
        FAB = rootView.findViewById(R.id.fab);
        //FAB ON CLICK SHARE Whatsapp
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.floating_share));
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("text/plain");
                waIntent.setPackage("com.whatsapp");
                waIntent.putExtra(Intent.EXTRA_TEXT, link + "&referrer=utm_source%3Dshrwts");
                // If no activity accepts the WhatsApp-bound intent, startActivity throws and a
                // toast is shown instead.
                try {
                    startActivity(waIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //RANDOM TEXTVIEW
        random_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleRow.class);
                // SingleRow gets the picked index plus one when online and the index itself when
                // offline; for example ran 7 sends 8 online and 7 offline.
                if (isNetworkAvailable()) {
                    intent.putExtra("pos", ran + 1);
                } else {
                    intent.putExtra("pos", ran);
                }
                System.out.println("*Ran " + ran);
                intent.putExtra("val", "app");
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        //QUOTE OF THE DAY Textview
        text_of_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleRow.class);
                if (isNetworkAvailable()) {
                    // Uses the index saved with the daily quote, so the tap opens the same row
                    // until the next day's rebuild; the online +1 shift matches the random joke
                    // tap.
                    intent.putExtra("pos", sfm.getInt("ran_" + type) + 1);
                } else {
                    intent.putExtra("pos", sfm.getInt("ran_" + type));
                }
                intent.putExtra("val", "app");
                startActivity(intent);
            }
        });

        //REFRESH BUTTON
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.refresh) );
                // The tap count lives in preferences, so it survives the fragment. From 0 the
                // first tap stores 1, and the second reaches 2, tries the ad and resets to 0,
                // whether or not an ad was ready.
                int cnt = sfm.getInt(SHOW_AD_PREF);
                int new_cnt = cnt + 1;
                sfm.setInt(SHOW_AD_PREF, new_cnt);
                System.out.println("Show ad cnt " + new_cnt);
                if (new_cnt == 2) {
                    displayInterstitial();
                    System.out.println("SHOW INTERSTITIAL AD....");
                    sfm.setInt(SHOW_AD_PREF, 0);
                }
                final Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise);
                // Start the animation
                btn_refresh.startAnimation(animation1);
                // The new joke replaces the old one 700 ms after the tap, while the animation
                // started above runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRandomSentence();
                    }
                }, 700);
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        setViewPager();
        return rootView;
    }

    void setViewPager() {
        populatRecyclerView();
    }

    public void interstitial_ad() {
        // Creates a new interstitial and starts loading it; the listener set below does nothing
        // when loading finishes.
        interstitial = new InterstitialAd(getActivity());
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

    public void displayInterstitial() {
        // Shows the ad only once loading has finished; otherwise the call does nothing. After
        // showing, a fresh interstitial is created and loaded for the next attempt.
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial_ad();
        }
    }

    //INTERNET CONDITION
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives null and so false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void populatRecyclerView() {
        db.open();
        ArrayList<Object> arrayList = db.getData(type);
        // Holds the database index of each chosen row, handed to the adapter beside the rows; if
        // the loop stops early, the unused slots stay 0.
        int[] position = new int[5];
        // A view built again by the same fragment starts a new carousel of five.
        random_5_list.clear();
        for (int k = 0; k < 5; k++) {
            try {
                // Picks an index from 1 to size - 1 inclusive: with 10 rows, max is 9 and
                // nextInt(9) + 1 gives 1 to 9, so row 0 is never chosen. With fewer than two rows
                // the bound is 0 or less, nextInt throws and the catch ends the loop, leaving the
                // carousel short or empty. The five draws are independent, so a row can appear
                // twice.
                int min = 1;
                int max = arrayList.size() - 1;
                Random r = new Random();
                ran = r.nextInt((max - min) + 1) + min;
                Data data = (Data) arrayList.get(ran);
                random_5_list.add(data);
                position[k] = ran;
            } catch (Exception e) {
                break;
            }
        }

        // Each run scrolls to currentPage and then advances it; with five rows it visits 0, 1, 2,
        // 3, 4 and then wraps back to 0.
        Update = new Runnable() {
            @Override
            public void run() {
                if (currentPage == random_5_list.size()) {
                    currentPage = 0;
                }
                recyclerView.smoothScrollToPosition(currentPage++);
            }
        };

        // Timer tasks run on a background thread, so each tick only posts Update to the
        // main-thread handler; the first tick comes 10 seconds after setup and then one every 10
        // seconds.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 10000, 10000);

        //ADAPTER
        colors = getActivity().getResources().getIntArray(R.array.rainbow);
        // 4. set adapter
        RecyclerView_Adapter adapter = new RecyclerView_Adapter(getActivity(),random_5_list, position);
        recyclerView.setAdapter(adapter);
        // 5. notify data set changed
        adapter.notifyDataSetChanged();
    }

    ArrayList<Object> get_random_sentence() {
        // Opens the database and loads every row of the current category, also keeping the list in
        // random_list.
        db.open();
        random_list = db.getData(type);
        return random_list;
    }

    public void quoteOfDay() {
        String date1 = sfm.getString("date1_top50_" + type);
        String date2 = sfm.getString("date2_top50_" + type);
        // The daily set is rebuilt only when the stored build date differs from today's date,
        // which onCreateView has just saved.
        if (date1.equals(date2) == false) {
            //Different date
            ArrayList<Object> random = get_random_sentence();
            Data random_sen = null;
            //TOP 50 SAVE IN DB
            db.deleteData(type);
            // get_top_50 below receives the loop counter, not the category.
            for (int i = 0; i < 50; i++) {
                // Same 1 to size - 1 draw as the carousel; the 50 draws are independent, so a row
                // may be stored more than once.
                int min = 1;
                int max = random.size() - 1;
                Random r = new Random();
                ran = r.nextInt((max - min) + 1) + min;
                random_sen = (Data) random.get(ran);
                //Save data in DB
                db.addData(Integer.parseInt(random_sen.id), random_sen.quote, random_sen.type);
                System.out.println("TOP 50data " + db.get_top_50(i));
            }
            //GET RANDOM QUOTE
            String text = random_sen.quote;
            text_of_day.setText(text);

            //SAVE the Quote and date
            sfm.setString("day1_" + type, text);
            sfm.setInt("ran_" + type, ran);
            // Stamping the build date with today makes later calls on the same day take the
            // saved-quote branch.
            sfm.setString("date2_top50_" + type, giveDate());

        } else {
            //GET THE SAVED QUOTE
            String day_quote = sfm.getString("day1_" + type);
            text_of_day.setText(day_quote);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment draws a new random joke, which also resets ran for the
        // random_text tap.
        setRandomSentence();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer and drops any step already posted, so no further scroll is run for this
        // view.
        swipeTimer.cancel();
        handler.removeCallbacks(Update);
    }

    void setRandomSentence() {
        // Reloads the category from the database on each call, then shows a row drawn from index 1
        // to size - 1; the category needs at least two rows for the draw's bound to be positive.
        random = get_random_sentence();
        int min = 1;
        int max = random.size() - 1;
        Random r = new Random();
        ran = r.nextInt((max - min) + 1) + min;
        Data random_sentence = (Data) random.get(ran);
        random_text.setText(random_sentence.quote);
    }

    public String giveDate() {
        Calendar cal = Calendar.getInstance();
        // The yyyy/MM/dd pattern drops the time, so two calls on the same day give equal strings,
        // which quoteOfDay relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(cal.getTime());
    }

}
