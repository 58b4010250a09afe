/*
 * Shows one joke chosen at random from the DatabaseAccess rows for the category type stored in
 * shared preferences under "cat_type", with share and bookmark controls. The bookmark state is
 * kept in two places: a preference flag keyed "fav" plus the joke id, and the favourites table
 * through addFav and deleteFav. The database is opened only around each read or write and closed
 * right after.
 */
package com.solvavel.navra_bayko_jokes.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.database.DatabaseAccess;
import com.solvavel.navra_bayko_jokes.sharedpreference.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.Random;

public class RandomDialog extends DialogFragment {

    /**
     * The joke picked in onCreateView; the share and bookmark listeners both read it later.
     */
    Data data;
    private ArrayList<Object> arrayList;
    private int randomNumber;
    DatabaseAccess db;
    ImageButton share;
    CheckBox bookmark;
    int type;
    SharedPreferenceManager sfm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.random_dialog, null, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sfm                 = new SharedPreferenceManager(getActivity());
        type                = sfm.getInt("cat_type");

        final TextView text = (TextView) view.findViewById(R.id.random);

        bookmark            = (CheckBox) view.findViewById(R.id.fav_check);
        share               = (ImageButton) view.findViewById(R.id.share);

        db                  = DatabaseAccess.getInstance(getActivity());
        db.open();
        // Rows for the stored type; randomNumber reads this list, so it has to be loaded first.
        arrayList           = db.getData(type);

        db.close();

        randomNumber        = randomNumber();

        // Assumes the list is not empty; randomNumber() cannot handle an empty list.
        data                = (Data) arrayList.get(randomNumber);

        text.setText(data.quote);

        System.out.println("random "+randomNumber);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent(getActivity().getResources().getString(R.string.indi_share));
                Intent shareIntent              = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link                     = "\n\nअजून बंड्या गुरूजी जोक्ससाठी डाउनलोड करा " +
                        "'बंड्या गुरूजी जोक्स'\n\n " +
                        "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID" +
                        "&referrer=utm_source%3Dshrbandya_guruji";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text.getText() + link);

                try {
                    // NEW_TASK lets the share chooser start as its own task.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(shareIntent);
                } catch (Exception ex) {
                    // no app available to handle the share

                }

            }
        });

        // The listener is cleared before restoring the saved state so that setChecked does not
        // fire the handler and re-add the favourite or log an event.
        bookmark.setOnCheckedChangeListener(null);
        // Preference key per joke, e.g. id "7" gives "fav7"; this same key is written in the
        // handler below.
        bookmark.setChecked(sfm.getBoolean("fav"+data.id));
        bookmark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                FlurryAgent.logEvent(getActivity().getResources().getString(R.string.indi_book));
                db.open();
                // The preference is written before the table change, so the checkbox state is kept
                // even if the database call then throws.
                sfm.setBoolean("fav" + data.id, isChecked);
                if (isChecked) {
                    // The id string is parsed to int; a non-numeric id throws
                    // NumberFormatException here.
                    db.addFav(Integer.parseInt(data.id), data.quote, data.type);
                    Toast.makeText(getActivity(), "बुकमार्क मध्ये जोडले  ", Toast.LENGTH_SHORT).show();
                } else {
                    db.deleteFav(data.id);
                    Toast.makeText(getActivity(), "बुकमार्क मधून काढले  ", Toast.LENGTH_SHORT).show();
                }
                db.close();
            }
        });

        return view;
    }

    /**
     * Returns an index from 0 to size-1, so any joke can be chosen; with size 4, nextInt(4) gives
     * 0, 1, 2 or 3. A size of 0 gives nextInt(0), which throws.
     */
    int randomNumber(){
        int min     = 0;
        int max     = arrayList.size()-1;

        Random r    = new Random();
        // With min at 0, this reduces to nextInt(size), so the bound is the list size.
        int  i      = r.nextInt((max - min) + 1) + min;

        return i;

    }

}
