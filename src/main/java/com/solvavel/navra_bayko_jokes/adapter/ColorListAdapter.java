/*
 * Rows pair the two arrays by index: images[i] is the swatch for names[i].
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.R;

/**
 * Rows of colours, a swatch and a name each; the list's own item listener handles taps.
 */
public class ColorListAdapter extends ArrayAdapter<String> {
    Activity context;
    int[] images;
    String[] names;

    public ColorListAdapter(Activity context, int[] images, String[] names) {
        // The names array backs the adapter, so the row count is names.length; images must be at
        // least that long, or getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.color_list_item, names);
        this.context = context;
        this.images = images;
        this.names = names;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused and has both views set again, so no old content remains.
        if (row == null) {
            row = context.getLayoutInflater().inflate(R.layout.color_list_item, parent, false);
        }
        ((ImageView) row.findViewById(R.id.img)).setImageResource(images[position]);
        ((TextView) row.findViewById(R.id.txt)).setText(names[position]);
        return row;
    }
}
