/*
 * Rows show one image each, loaded from the list's address by Picasso. A tap passes the whole list
 * and the row's position to the viewer activity.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.TrollViewPagerActivity;

import java.util.ArrayList;

/**
 * List of troll images by address; a tap opens TrollViewPagerActivity on that image.
 */
public class ListviewAdapterTroll extends ArrayAdapter<String> {
    Activity context;
    int layoutResourceId;
    ArrayList<String> data;

    public ListviewAdapterTroll(Activity context, int layoutResourceId, ArrayList<String> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        // Picasso loads into the row's ImageView, and on a recycled row it replaces any earlier
        // request for that view.
        Picasso.with(context).load(data.get(position)).into((ImageView) row.findViewById(R.id.img));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, TrollViewPagerActivity.class);
                // Sending the full list and the position lets the viewer open on the tapped image
                // and still swipe through the rest.
                i.putStringArrayListExtra("data", data);
                i.putExtra("pos", position);
                context.startActivity(i);
            }
        });
        return row;
    }
}
