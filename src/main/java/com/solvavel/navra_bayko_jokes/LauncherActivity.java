/*
 * Launcher screen. When opened from a push notification, it records that open under a date-keyed
 * database path. It then listens to the "crosspromotion" node and fills a grid with promoted apps
 * that are not installed. A back press loads an interstitial ad, which shows once loaded, and asks
 * for confirmation before finishing. mainActivity opens SelectionActivity.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.solvavel.navra_bayko_jokes.adapter.CrossPromoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends Activity {
    TextView textView;
    private InterstitialAd interstitial;
    /**
     * Passed to every CrossPromoAdapter built for the grid.
     */
    String UTM = "navra_bayko_jokes";
    private GridView gridView;
    /**
     * Accumulates promoted apps across onChildAdded calls for the life of the activity.
     */
    private ArrayList<CrossPromotion> arrayList = new ArrayList<CrossPromotion>();
    private ArrayList<CrossPromotion> reverse_arrayList;
    DatabaseReference databaseReference;
    DatabaseReference promotionReference;
    /**
     * The "crosspromotion" listener, kept so onDestroy can remove it.
     */
    private ChildEventListener promotionListener;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);

        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Defaults to false, so ordinary launches record nothing; the date extra is only read when
        // this is true.
        Boolean notification_open = getIntent().getBooleanExtra("fromPush", false);
        String date= getIntent().getStringExtra("date");

        if (notification_open) {
            // An empty date skips recording, though the open is still logged.
            if (!date.equals("")) {
                addUserToDatabase(date);
            }
            System.out.println("Notifiaction open");
        }

        textView = (TextView) findViewById(R.id.text);
        gridView = (GridView) findViewById(R.id.grid_view);
        promotionReference = databaseReference.child("crosspromotion");
        // keepSynced keeps this node's data synced locally even while no listener is attached.
        promotionReference.keepSynced(true);

        promotionListener = promotionReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // The anonymous subclass carries the full generic type, which a plain
                // HashMap.class would lose to erasure.
                GenericTypeIndicator<HashMap<String, Object>> t = new GenericTypeIndicator<HashMap<String, Object>>() {
                };
                HashMap<String, Object> map = dataSnapshot.getValue(t);
                // The package name is the part of the store link after the last '='
                if (isPackageInstalled(map.get("link").toString().substring(map.get("link").toString().lastIndexOf("=") + 1), getApplicationContext())) {
                    System.out.println("IF CALLED");
                } else {
                    arrayList.add(new CrossPromotion(map.get("name").toString(), map.get("link").toString(), map.get("img").toString()));
                    // A new adapter over the full list is set on every addition, so the grid grows
                    // by one item per child event.
                    gridView.setAdapter(new CrossPromoAdapter(LauncherActivity.this, arrayList, UTM));
                }
            }

            // Changes, removals and moves are ignored; the grid reflects only additions seen since
            // the listener was attached.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }

    @Override
    protected void onDestroy() {
        promotionReference.removeEventListener(promotionListener);
        super.onDestroy();
    }

    /**
     * Reports true unless the package manager throws NameNotFoundException for this name.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = true;

        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }


    public void mainActivity(View view) {
        Intent i = new Intent(this, SelectionActivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Each back press starts a fresh ad load before the dialog opens; the ad appears whenever
        // loading finishes, possibly over the dialog.
        interstitial_ad();
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.app_icon)
                .setTitle(R.string.app_name)
                .setMessage("तुम्हाला अँप बंद करायचे आहे का ?")


                .setPositiveButton("हो", new DialogInterface.OnClickListener() {
                    // "Yes" ends the activity.
                    public void onClick(DialogInterface dialog, int which) {
                        //Stop the activity
                        finish();
                    }
                })
                .setNegativeButton("नाही", new DialogInterface.OnClickListener() {
                    // "No" just lets the dialog close and the app stays open.
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .show();
    }

    public void interstitial_ad() {
        interstitial = new InterstitialAd(LauncherActivity.this);
        interstitial.setAdUnitId(getString(R.string.ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    public void displayInterstitial() {
        // Guards against a show call before the ad has loaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void addUserToDatabase(String date) {
        // push() creates a new unique child key under the date, so every notification open adds
        // its own entry.
        key = databaseReference.child("navra_bayko_jokes/push_open/").child(date).push().getKey();
        Map<String, Object> childUpdates = new HashMap<>();
        // Example: date "d" writes the value 1 at /navra_bayko_jokes/push_open/d/<key>; the path
        // is relative to the database root.
        childUpdates.put("/navra_bayko_jokes/push_open/" + date + "/" + key, 1);
        System.out.println("ADD USER ");
        // The completion listener only logs; a failed write is printed and not retried.
        databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                System.out.println("DATABASE INSERT COMPLETED ");
                if (databaseError != null)
                    System.out.println("DATABASE ERROR "
                    );
            }
        });
    }
}
