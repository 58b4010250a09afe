/*
 * Shows a list of theme colours and, when one is tapped, stores its English name as the applied
 * theme and rebuilds the activity stack so the choice takes effect. Three static arrays are read
 * by position in parallel: colorImages and colorNameList feed ColorListAdapter for display, and
 * colorThemeNames supplies the value that is saved. onCreateView inflates the layout, binds the
 * adapter and installs the click listener. The listener relies on the adapter's row order matching
 * the order of the arrays.
 */
package com.solvavel.navra_bayko_jokes.fragment;

import android.annotation.TargetApi;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvavel.navra_bayko_jokes.FirebaseApplication;
import com.solvavel.navra_bayko_jokes.LauncherActivity;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.adapter.ColorListAdapter;

/**
 * Although named like an activity, this is a support Fragment, so it needs a host activity;
 * getActivity() supplies both the adapter context and the task being rebuilt.
 */
public class ColorListActivity extends Fragment {

    ListView colorList;

    /**
     * Row images. Index i here must describe the same colour as index i in colorNameList and
     * colorThemeNames, because all three arrays are read with the same position.
     */
    public static int[] colorImages = {R.drawable.green,
            R.drawable.red,
            R.drawable.pink,
            R.drawable.purple,
            R.drawable.blue,
            R.drawable.orange,
            R.drawable.sky_blue,
            R.drawable.brown,
    };

    /**
     * Display names passed to the adapter, kept in the same order as colorImages.
     */
    public static String[] colorNameList = { "हिरवा ",
            "लाल ",
            "गुलाबी ",
            "जांभळा ",
            "निळा ",
            "केशरी ",
            "आकाशी",
            "तपकीरी"
    };

    /**
     * Values that are matched in the click handler and saved as AppliedTheme. For example, tapping
     * row 4 reads "Blue", and that string is stored unchanged.
     */
    public static String[] colorThemeNames = { "Green",
            "Red",
            "Pink",
            "Purple",
            "Blue",
            "Orange",
            "Sky",
            "Brown"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.other_apps, container, false);
        colorList = (ListView) rootView.findViewById(R.id.listView);

        // The adapter receives only the images and the display names, so the English names stay
        // here for the click handler to use.
        ColorListAdapter colorListAdapter = new ColorListAdapter(getActivity(), colorImages, colorNameList);
        colorList.setAdapter(colorListAdapter);

        colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // @TargetApi only silences lint's API-level check for android.app.TaskStackBuilder; it
            // adds no runtime version check.
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // At most one branch matches, because each English name appears only once; a name
                // with no branch would leave the click doing nothing. A position past the end of
                // colorThemeNames would throw ArrayIndexOutOfBoundsException, so the list must not
                // show more rows than this array holds.
                if (colorThemeNames[position].equals("Green")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Green");
                    // startActivities clears the current task and starts a new one, with
                    // LauncherActivity at the root and the current activity's own intent on top.
                    // The preference is written first, so the screen is recreated after the new
                    // theme is stored, and Back leads to LauncherActivity.
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Purple")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Purple");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Orange")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Orange");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Blue")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Blue");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Red")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Red");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Pink")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Pink");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Sky")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Sky");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
                if (colorThemeNames[position].equals("Brown")) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "Brown");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent())
                            .startActivities();
                }
            }
        });
        return rootView;
    }
}
