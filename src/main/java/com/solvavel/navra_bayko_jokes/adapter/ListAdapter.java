package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.solvavel.navra_bayko_jokes.Data;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.SingleRow;

import java.util.ArrayList;

/**
 * Rows of jokes; when ad is true, row 1 is the placeholder DataFragment inserted and shows a
 * native ad instead. A tap opens SingleRow at the same index: SingleRow inserts its ad page at
 * index 1 under the same condition, so list and pager positions match.
 */
public class ListAdapter extends ArrayAdapter<Object> {
    Activity context;
    int layoutResourceId;
    ArrayList<Object> data;
    /**
     * DataFragment's position: 10 all jokes, 12 bookmarks, 13 top 50; SingleRow's "posi".
     */
    int type;
    boolean ad;

    public ListAdapter(Activity context, int layoutResourceId, ArrayList<Object> data, int type, boolean ad) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.type = type;
        this.ad = ad;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        TextView txt = (TextView) row.findViewById(R.id.txt);
        final NativeExpressAdView adView = (NativeExpressAdView) row.findViewById(R.id.adView);
        if (ad && position == 1) {
            txt.setVisibility(View.GONE);
            row.setOnClickListener(null);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
            return row;
        }
        txt.setVisibility(View.VISIBLE);
        adView.setVisibility(View.GONE);
        txt.setText(((Data) data.get(position)).quote);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SingleRow.class);
                i.putExtra("posi", type);
                i.putExtra("pos", position);
                i.putExtra("val", "app");
                context.startActivity(i);
            }
        });
        return row;
    }
}
