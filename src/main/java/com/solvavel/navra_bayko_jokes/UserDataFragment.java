/*
 * Shows four categories of content from Firebase Realtime Database in one ListView, and four
 * buttons switch between them. onCreateView binds the views and builds the database references. It
 * then calls LoadJokes, which attaches child listeners that append each incoming joke to its
 * category list; a separate listener does the same for troll image links. The shared tab_count
 * decides what is on screen: a button click sets it and rebuilds the adapter, and an arriving
 * child rebuilds the adapter only when its own category is the active one. A blocking loading
 * dialog stays up until the first single-value read of the CID node completes or is cancelled.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.solvavel.navra_bayko_jokes.adapter.ListviewAdapterTroll;
import com.solvavel.navra_bayko_jokes.adapter.ListviewAdapterUser;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDataFragment extends Fragment {
    public DatabaseReference ref;
    public DatabaseReference cidJokesRef;
    public DatabaseReference rajnikantJokesRef;
    public DatabaseReference santaBantaRef;
    public DatabaseReference trollImgsRef;
    /**
     * These lists grow while the view lives: listener callbacks append items in the order Firebase
     * delivers them, and onDestroyView clears them when it removes the listeners. The three joke
     * lists reach the screen through reverseList, so the newest item is shown first. The troll
     * list is shown in arrival order.
     */
    public ArrayList<String> cid_arrayList = new ArrayList<>();
    public ArrayList<String> rajnikant_arrayList = new ArrayList<>();
    public ArrayList<String> santa_banta_arrayList = new ArrayList<>();
    public ArrayList<String> troll_images_arrayList = new ArrayList<>();
    Button btn_cid, btn_rajnikant, btn_santa_banta, btn_troll_image;
    FragmentManager manager;
    NetworkConnection networkConnection;
    private ProgressDialog mProgressDialog;
    private ListviewAdapterUser adapter;
    private ListView list;
    /**
     * reverseList replaces this field with a new list on every call, so a list already handed to
     * an adapter is never changed by a later reversal.
     */
    private ArrayList<String> reverse_arrayList = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Selects the visible category: 0 CID, 1 rajnikant_arrayList, 2 santa_banta_arrayList, 3 troll
     * images. Button clicks write it, and the child listeners read it to decide whether to refresh
     * the ListView.
     */
    private int tab_count = 0;
    /**
     * The lasting child listeners, kept so onDestroyView can remove them.
     */
    private ChildEventListener trollListener, rajnikantListener, santaBantaListener, cidListener;
    /**
     * Incremented only for the debug print in the troll-image listener.
     */
    int count = 0;
    /**
     * Set to 1 once the single-value read of the CID node has returned data.
     */
    int retrieve_cid = 0;
    int retrieve_rajnikant = 0;
    int retrieve_santa = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.user_data_fragment, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        btn_cid = (Button) rootView.findViewById(R.id.btn_english);
        btn_rajnikant = (Button) rootView.findViewById(R.id.btn_hindi);
        btn_santa_banta = (Button) rootView.findViewById(R.id.btn_marathi);
        btn_troll_image = (Button) rootView.findViewById(R.id.btn_troll);
        networkConnection = new NetworkConnection(getActivity());
        // Root reference; the four category references below are child paths under "/jokes/".
        ref = FirebaseDatabase.getInstance().getReference();
        trackerAnalytics();
        // This first adapter wraps cid_arrayList itself, which is still empty here. The first CID
        // child that arrives replaces it with an adapter over a reversed copy.
        adapter = new ListviewAdapterUser(getActivity(), R.layout.listview_item_row_user, cid_arrayList, getResources().getString(R.string.cid_jokes));
        list.setAdapter(adapter);
        // Highlights the CID button and sets the activity title. The cast inside setBackground
        // requires this fragment to be hosted by MainActivity.
        setBackground(tab_count);
        cidJokesRef = ref.child("/jokes/cid_jokes/");
        rajnikantJokesRef = ref.child("/jokes/rajnikant_jokes/");
        santaBantaRef = ref.child("/jokes/santa_banta/");
        trollImgsRef = ref.child("/jokes/troll_imgs/");

        // Must run after the references above are assigned, because LoadJokes attaches listeners
        // to them.
        LoadJokes();

        btn_cid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_count = 0;
                // Builds the adapter over a fresh reversed copy, so the stored list [a, b, c] is
                // displayed as c, b, a.
                updateArraylist(reverseList(cid_arrayList), 1, getResources().getString(R.string.cid_jokes));

                FlurryAgent.logEvent("CID Jokes");

                setBackground(tab_count);
            }
        });


        btn_rajnikant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_count = 1;
                FlurryAgent.logEvent("Santa Banta Jokes");
                updateArraylist(reverseList(rajnikant_arrayList), 1, getResources().getString(R.string.rajnikant_jokes));
                setBackground(tab_count);
            }

        });

        btn_santa_banta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_count = 2;
                FlurryAgent.logEvent("Rajnikant Jokes");
                updateArraylist(reverseList(santa_banta_arrayList), 1, getResources().getString(R.string.santa_banta_jokes));
                setBackground(tab_count);
            }

        });

        btn_troll_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_count = 3;
                // The troll adapter wraps the live troll_images_arrayList and does not reverse it,
                // so images appear oldest first.
                ListviewAdapterTroll adapter = new ListviewAdapterTroll(getActivity(), R.layout.listview_item_row_troll, troll_images_arrayList);
                list.setAdapter(adapter);
                setBackground(tab_count);
            }

        });

        // This listener is attached here rather than in LoadJokes, so troll images do not hold
        // back the loading dialog. Each child contributes only its "img_link" value.
        trollListener = trollImgsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                // dataSnapshot.getValue returns null when the child has no value. In that case,
                // and when the "img_link" key is missing, the toString call below throws, and the
                // catch skips that child without adding anything.
                HashMap<String, Object> map = dataSnapshot.getValue(t);
                try {
                    troll_images_arrayList.add(map.get("img_link").toString());
                    // When the troll tab is not visible the list still grows silently, and the
                    // next troll-button click shows everything collected so far.
                    if (tab_count == 3) {
                        ListviewAdapterTroll adapter = new ListviewAdapterTroll(getActivity(), R.layout.listview_item_row_troll, troll_images_arrayList);
                        list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                }
                System.out.println("Count " + (count++));

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return rootView;
    }

    void LoadJokes() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("Please wait");
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Firebase calls onChildAdded once for each existing child and again for every later
        // addition. The same callback therefore fills the initial list and keeps it live for the
        // life of the listener.
        rajnikantListener = rajnikantJokesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                System.out.println("Child Added " + dataSnapshot);
                GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                HashMap<String, Object> map = dataSnapshot.getValue(t);
                try {
                    // A child without a "joke" field, or with no value, throws here and is skipped
                    // by the empty catch.
                    rajnikant_arrayList.add(map.get("joke").toString());
                    // Only the active tab is refreshed. Each arrival rebuilds the adapter from a
                    // new reversed copy, so loading n children while this tab is shown copies the
                    // list n times.
                    if (tab_count == 1) {
                        updateArraylist(reverseList(rajnikant_arrayList), 0, getResources().getString(R.string.rajnikant_jokes));
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        santaBantaListener = santaBantaRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                System.out.println("Child Added " + dataSnapshot);
                GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                HashMap<String, Object> map = dataSnapshot.getValue(t);
                try {
                    santa_banta_arrayList.add(map.get("joke").toString());
                    // Same pattern as above for santa_banta_arrayList, which is displayed while
                    // tab_count is 2.
                    if (tab_count == 2) {
                        updateArraylist(reverseList(santa_banta_arrayList), 0, getResources().getString(R.string.santa_banta_jokes));
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        cidListener = cidJokesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                System.out.println("Child Added " + dataSnapshot);
                GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                HashMap<String, Object> map = dataSnapshot.getValue(t);
                try {
                    cid_arrayList.add(map.get("joke").toString());
                    // tab_count starts at 0, so during the initial load every CID child rebuilds
                    // the visible list. This is what replaces the empty adapter set up in
                    // onCreateView.
                    if (tab_count == 0) {
                        updateArraylist(reverseList(cid_arrayList), 0, getResources().getString(R.string.cid_jokes));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // The first full read of the CID jokes, or its cancellation, ends the loading dialog.
        cidJokesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the CID read closes the dialog. The other categories may still be loading
                // after it disappears, and they keep updating in the background.
                retrieve_cid = 1;
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Returns a new list in reverse order and leaves the input untouched; for example, [x, y]
     * yields [y, x]. An empty input gives an empty list.
     */
    private ArrayList<String> reverseList(ArrayList<String> arrayList) {
        reverse_arrayList = new ArrayList<>();
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            reverse_arrayList.add(arrayList.get(i));
        }
        return reverse_arrayList;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Removes the child listeners added with this view and empties their lists, which a new view
     * fills again from its own listeners.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        trollImgsRef.removeEventListener(trollListener);
        rajnikantJokesRef.removeEventListener(rajnikantListener);
        santaBantaRef.removeEventListener(santaBantaListener);
        cidJokesRef.removeEventListener(cidListener);
        cid_arrayList.clear();
        rajnikant_arrayList.clear();
        santa_banta_arrayList.clear();
        troll_images_arrayList.clear();
    }

    /**
     * Gives the selected button the white rounded background with primary-coloured text, gives the
     * other three the plain rounded background with white text, and sets the activity title to
     * match. A count outside 0 to 3 changes nothing.
     */
    private void setBackground(int count) {
        if (count == 0) {
            ((MainActivity) getActivity()).setTitle(R.string.cid_jokes);
            btn_cid.setBackgroundResource(R.drawable.btn_bg_rounded_white);
            btn_cid.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_rajnikant.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_rajnikant.setTextColor(getResources().getColor(R.color.white));
            btn_santa_banta.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_santa_banta.setTextColor(getResources().getColor(R.color.white));
            btn_troll_image.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_troll_image.setTextColor(getResources().getColor(R.color.white));
        } else if (count == 1) {
            ((MainActivity) getActivity()).setTitle(R.string.rajnikant_jokes);
            btn_rajnikant.setBackgroundResource(R.drawable.btn_bg_rounded_white);
            btn_rajnikant.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_cid.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_cid.setTextColor(getResources().getColor(R.color.white));
            btn_santa_banta.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_santa_banta.setTextColor(getResources().getColor(R.color.white));
            btn_troll_image.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_troll_image.setTextColor(getResources().getColor(R.color.white));
        } else if (count == 2) {
            ((MainActivity) getActivity()).setTitle(R.string.santa_banta_jokes);
            btn_santa_banta.setBackgroundResource(R.drawable.btn_bg_rounded_white);
            btn_santa_banta.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_rajnikant.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_rajnikant.setTextColor(getResources().getColor(R.color.white));
            btn_cid.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_cid.setTextColor(getResources().getColor(R.color.white));
            btn_troll_image.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_troll_image.setTextColor(getResources().getColor(R.color.white));
        } else if (count == 3) {
            ((MainActivity) getActivity()).setTitle(R.string.troll_images);
            btn_troll_image.setBackgroundResource(R.drawable.btn_bg_rounded_white);
            btn_troll_image.setTextColor(getResources().getColor(R.color.colorPrimary));
            btn_santa_banta.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_santa_banta.setTextColor(getResources().getColor(R.color.white));
            btn_rajnikant.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_rajnikant.setTextColor(getResources().getColor(R.color.white));
            btn_cid.setBackgroundResource(R.drawable.btn_bg_rounded);
            btn_cid.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds a new adapter on every call instead of notifying the existing one, so the ListView
     * always shows exactly the list passed in, titled with title.
     */
    void updateArraylist(ArrayList<String> arraylist, int type, String title) {
        adapter = new ListviewAdapterUser(getActivity(), R.layout.listview_item_row_user, arraylist, title);
        list.setAdapter(adapter);
    }

    /**
     * Sends an app-view hit under a fixed screen name through the application's app tracker.
     * getActivity().getApplication() must be a FirebaseApplication, or the cast throws.
     */
    public void trackerAnalytics() {
        Tracker t = ((FirebaseApplication) getActivity().getApplication()).getTracker(FirebaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Vinodi Katta Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }
}
