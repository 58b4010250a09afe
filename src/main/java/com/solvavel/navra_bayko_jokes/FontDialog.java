/*
 * Lets the user pick a small or large font, saves the choice under the "AppliedTheme" preference,
 * logs it to Flurry and then restarts the screen stack. onCreateView inflates a title-less dialog
 * with a transparent background and binds the two radio buttons. It marks the stored choice
 * through setRadioButton before attaching any listener. After that, checking a button writes
 * "font1" or "font3", records the size, and relaunches LauncherActivity with the current
 * activity's intent on top of it.
 */
package com.solvavel.navra_bayko_jokes;

import android.app.DialogFragment;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FontDialog extends DialogFragment {
    RadioButton font1,font3;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.font_dialog, null, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


     font1 = (RadioButton) rootView.findViewById(R.id.font_small);
        font3 = (RadioButton) rootView.findViewById(R.id.font_large);
        // This runs before the listeners are set on purpose: if it ran after them, the
        // preselecting setChecked(true) would fire onCheckedChanged and restart the activities
        // again on every opening.
        setRadioButton();


        font1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener also fires when the button is unchecked, so only the true case
                // acts.
                if (b) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "font1");

                    flurry_track("Small");
                    // Builds a two-intent stack with LauncherActivity at the bottom and the
                    // calling activity's own intent on top. Both screens are started anew, and
                    // Back from the current screen leads to the launcher.
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent()).startActivities();
                }
            }
        });


        font3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    FirebaseApplication.preferencePutString("AppliedTheme", "font3");
                    flurry_track("Large");
                    TaskStackBuilder.create(getActivity())
                            .addNextIntent(new Intent(getActivity(), LauncherActivity.class))
                            .addNextIntent(getActivity().getIntent()).startActivities();

                }
            }
        });
        return rootView;
    }
    void setRadioButton() {
        // An empty or missing value checks font1 as the default. A stored value other than "font1"
        // or "font3" leaves both buttons unchecked.
        if (!FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("")) {
            if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font1")) {
                font1.setChecked(true);
            } else if (FirebaseApplication.preferenceGetString("AppliedTheme", "").equals("font3")) {
                font3.setChecked(true);
            }
        } else {
            font1.setChecked(true);
        }
    }
    /**
     * Sends one Flurry event "Font Size" with a single parameter "Font" set to "Small" or "Large".
     */
    void flurry_track(String size)
    {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Font", size);
        FlurryAgent.logEvent("Font Size", articleParams);
    }
}
