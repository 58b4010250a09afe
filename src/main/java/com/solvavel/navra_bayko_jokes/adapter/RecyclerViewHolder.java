/*
 * Holds a RecyclerView row's text view and card, found once in the inflated random_recycler_item
 * layout, so RecyclerView_Adapter only has to set text when binding.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvavel.navra_bayko_jokes.R;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public CardView cardView;

    public RecyclerViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.text_day);
        cardView = view.findViewById(R.id.r);

    }
}
