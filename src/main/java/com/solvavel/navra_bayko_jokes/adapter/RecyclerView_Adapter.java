/*
 * Shows a RecyclerView of Data items by their quote text. Tapping a row opens SingleRow at that
 * entry's index, taken from the parallel posi array. arrayList and posi must line up by position,
 * and posi must be at least as long as the list. Rows inflate random_recycler_item and are held by
 * RecyclerViewHolder.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.SingleRow;
import com.solvavel.navra_bayko_jokes.util.NetworkConnection;

import java.util.ArrayList;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private ArrayList<Object> arrayList;
    /**
     * posi[i] is the index passed to SingleRow for arrayList's item i.
     */
    int posi[];
    private Context context;

    public RecyclerView_Adapter(Context context, ArrayList<Object> arrayList, int[] posi) {
        this.context = context;
        this.arrayList = arrayList;
        this.posi = posi;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return (null != arrayList ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        // Each item is cast to Data, so the list may hold only Data despite its Object element
        // type.
        Data model = (Data) arrayList.get(position);
        holder.title.setText(model.quote);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with posi[position] = 4, SingleRow receives pos 5 when a network is
                // available and 4 when it is not.
                Intent i = new Intent(context, SingleRow.class);
                // One higher only online, where the reader puts an ad page first.
                i.putExtra("pos", new NetworkConnection(context).isNetworkAvailable() ? posi[position] + 1 : posi[position]);
                i.putExtra("val", "app");
                i.putExtra("posi", 1);
                context.startActivity(i);
            }
        });

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.random_recycler_item, viewGroup, false);
        RecyclerViewHolder listHolder = new RecyclerViewHolder(view);
        return listHolder;
    }
}
