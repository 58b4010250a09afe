/*
 * Cells show each map's "name" entry. The dialog's array chooses the style, with state[i]
 * belonging to item i. The dialog changes the flags and refreshes the adapter to show a selection.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.R;

import java.util.HashMap;
import java.util.List;

/**
 * Sub-category cells of the categories dialog. It keeps the dialog's own state array, so a cell
 * whose flag the dialog sets to 1 shows as selected on the next refresh.
 */
public class KattaDialogCatAdapter extends ArrayAdapter<HashMap<String, Object>> {
    Activity context;
    int layoutResourceId;
    /**
     * The same array the dialog holds, not a copy, so a change there is seen here; it must be at
     * least as long as the list.
     */
    int[] state;

    public KattaDialogCatAdapter(Activity context, int layoutResourceId, List<HashMap<String, Object>> subCategories, int[] state) {
        super(context, layoutResourceId, subCategories);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.state = state;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        TextView name = (TextView) row.findViewById(R.id.sub_cat_name);
        // Every sub-category map must hold a "name" entry, or toString throws.
        name.setText(getItem(position).get("name").toString());
        // Only the value 1 counts as selected; 0 or any other value shows the cell as not
        // selected.
        boolean selected = state[position] == 1;
        // Both branches set the background and the text colour, so a recycled cell never keeps its
        // previous style.
        if (selected) {
            name.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            name.setTextColor(Color.WHITE);
        } else {
            name.setBackgroundResource(R.drawable.btn_bg_border);
            name.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
        return row;
    }
}
