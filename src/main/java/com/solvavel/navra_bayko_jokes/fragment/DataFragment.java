/*
 * Shows one category's entries from the local database in a list, with a floating button that
 * opens RandomDialog and a dismissible rate card that links to the store. onCreateView reads the
 * position and type from the arguments, starts loading an interstitial ad and builds the list
 * through updateList. onResume and setUserVisibleHint call updateList again to refresh the list.
 * SharedPreferenceManager holds state that lasts across views: a tap counter that tries to show
 * the interstitial on every second button press, and a "Rate" flag that hides the card once it has
 * been used.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.ListAdapter;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.dialogs.RandomDialog;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;

public class DataFragment extends Fragment {

    /**
     * Argument key for position; type is read under the literal key "type".
     */
    public static final String ARG_POSITION = "position";
    /**
     * Preference key for the floating-button tap counter.
     */
    String SHOW_AD_PREF = "show_ad";
    RandomDialog dialog;
    FragmentManager manager;
    /**
     * Position from the arguments; it selects which database query updateList runs.
     */
    int position;
    private View rootView;
    private ListAdapter adapter;
    SharedPreferenceManager sfm;
    ArrayList<Object> jokes;
    ListView list;
    DatabaseAccess db;
    int type;
    ImageView close;
    private FloatingActionButton FAB;
    FragmentManager frag_manager;
    private InterstitialAd interstitial;
    CardView dismissableButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.data_fragment, container, false);

        interstitial_ad();

        // getArguments() returns null when no arguments were set, so the fragment must be created
        // with a Bundle or this line throws.
        position = getArguments().getInt(ARG_POSITION);
        type = getArguments().getInt("type");

        close = (ImageView) rootView.findViewById(R.id.close);

        db = DatabaseAccess.getInstance(getActivity());
        sfm = new SharedPreferenceManager(getActivity());
        sfm.getString("progress");

        updateList();

        FAB = (FloatingActionButton) rootView.findViewById(R.id.fab);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.floating_refresh));

                // Counter trace: a stored 0 becomes 1 and no ad is shown. On the next tap 1
                // becomes 2, the counter resets to 0 and an ad is attempted. Because the count is
                // persisted, this cycle continues across views.
                int cnt = sfm.getInt(SHOW_AD_PREF);

                int new_cnt = cnt+1;
                sfm.setInt(SHOW_AD_PREF, new_cnt);
                System.out.println("Show ad cnt " +new_cnt);

                if(new_cnt == 2) {
                    System.out.println("SHOW INTERSTITIAL AD....");
                    // The reset happens before display, so an ad that has not loaded still starts
                    // the count over.
                    sfm.setInt(SHOW_AD_PREF, 0);

                    displayInterstitial();
                }

                // dialog.show receives the activity's framework FragmentManager, not this support
                // fragment's manager.
                manager = getActivity().getFragmentManager();
                dialog = new RandomDialog();

                Bundle b = new Bundle();
                // The dialog receives position under the key "type", not the type field.
                b.putInt("type", position);
                dialog.setArguments(b);

                dialog.show(manager, "dialog");
            }
        });

        dismissableButton = (CardView) rootView.findViewById(R.id.card);
        // The card stays hidden once "Rate" is "done". The close icon stores nothing, so it hides
        // the card only until the view is next created.
        String progres = sfm.getString("Rate");

        if (progres.equals("done")) {
            dismissableButton.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissableButton.setVisibility(View.GONE);
            }
        });

        dismissableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getResources().getString(R.string.rate_us_card));

                // The flag is written before the store is opened, so the card stays hidden even if
                // the store cannot be opened.
                sfm.setString("Rate", "done");
                openAppInPlayStore(getActivity());
            }
        });
        return rootView;
    }

    /**
     * Builds a market: URI from the app's package name. When no installed app handles it,
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    public static void openAppInPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the list from the database while keeping the scroll position. It records the first
     * visible row and its top offset, swaps in a new adapter, then restores both.
     */
    public void updateList() {

        jokes = new ArrayList<>();

        list = (ListView) rootView.findViewById(R.id.listView);

        int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        // An empty list has no child at index 0, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        db.open();

        // Position 12 reads db.getFav, 13 reads db.get_top_50, and any other position reads
        // db.getData, each filtered by type.
        if(position == 12) {
            jokes = db.getFav(type);
        } else if(position == 13) {
            jokes = db.get_top_50(type);

            System.out.println("* DATA FRAG TYPE "+type);
        } else {
            jokes = db.getData(type);
        }
        System.out.println("Arraylist size !=0");
        // When the query returns nothing, the list is emptied.
        if(jokes.size() != 0) {
            if(isNetworkAvailable()) {
                // Inserting at index 1 is valid here because the size check guarantees at least
                // one item. For example, three rows become four, with the inserted entry second.
                // The last adapter argument records whether this extra entry was added.
                jokes.add(1, new Data("1", "abc", 1));
                adapter = new ListAdapter(getActivity(), R.layout.listview_item_row, jokes, position, true);
            } else {
                adapter = new ListAdapter(getActivity(), R.layout.listview_item_row, jokes, position, false);
            }
            list.setAdapter(adapter);
            list.setSelectionFromTop(index, top);
        } else {
            list.setAdapter(null);
        }
    }


    /**
     * True only when an active network exists and reports connected; no active network yields
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the list and re-checks the rate flag each time the fragment resumes, for
        // example after returning from the store.
        updateList();

        String progres = sfm.getString("Rate");
        if (progres.equals("done")) {
            dismissableButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onCreateView, when rootView and db are still null. The
        // exception updateList then throws is caught and ignored, and onCreateView loads the list
        // later.
        if (isVisibleToUser) {
            try {
                updateList();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new InterstitialAd and starts loading it. displayInterstitial checks isLoaded, so
     * a tap before loading finishes shows nothing.
     */
    public void interstitial_ad() {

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
        if (interstitial.isLoaded()) {
            interstitial.show();

            // A fresh ad is created and loaded after each display, ready for the next second tap.
            interstitial_ad();
        }
    }
}
