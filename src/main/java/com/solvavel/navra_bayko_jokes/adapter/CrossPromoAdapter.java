/*
 * Each row shows a CrossPromotion's name and, when it has an address, its icon loaded by Picasso.
 * Its click listener builds the store link with the referrer when tapped.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.CrossPromotion;
import com.solvavel.navra_bayko_jokes.R;

import java.util.ArrayList;

/**
 * Grid of promoted apps: icon and name; a tap opens the app's store link, tagged with the
 * campaign source utm.
 */
public class CrossPromoAdapter extends ArrayAdapter<CrossPromotion> {
    Context context;
    ArrayList<CrossPromotion> data;
    String utm;

    public CrossPromoAdapter(Context context, ArrayList<CrossPromotion> data, String utm) {
        super(context, R.layout.cross_promo_item, data);
        this.context = context;
        this.data = data;
        this.utm = utm;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.cross_promo_item, parent, false);
        }
        final CrossPromotion app = data.get(position);
        ((TextView) row.findViewById(R.id.txt)).setText(app.name);
        // An empty address means no icon is requested.
        if (!app.img.isEmpty()) {
            Picasso.with(context).load(app.img).into((ImageView) row.findViewById(R.id.img));
        }
        // The listener is set again on every bind, so a recycled row opens the app now at its
        // position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link already carries "?id=<package>", so the referrer is appended with "&".
                Uri uri = Uri.parse(app.link + "&referrer=utm_source%3D" + utm);
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return row;
    }
}
