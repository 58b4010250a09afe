/*
 * Each row shows one author from the caller's list. The name and status are copied as text, and
 * the picture is loaded with Glide into a circular view, falling back to a bundled default.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.pojo.KattaAuthor;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Rows of a followers or following list: picture, name and status. It wraps the caller's list, so
 * authors the caller appends show after notifyDataSetChanged.
 */
public class KattaFollowFollowingAdapter extends ArrayAdapter<KattaAuthor> {
    Activity context;
    int layoutResourceId;

    public KattaFollowFollowingAdapter(Activity context, int layoutResourceId, ArrayList<KattaAuthor> authors) {
        super(context, layoutResourceId, authors);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Rows are recycled, and every view is set again so none keeps an earlier author's data.
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        KattaAuthor author = getItem(position);
        ((TextView) row.findViewById(R.id.follow_user_name)).setText(author.getUser_name());
        ((TextView) row.findViewById(R.id.follow_user_status)).setText(author.getStatus());
        CircleImageView picture = (CircleImageView) row.findViewById(R.id.follow_profile_pic);
        // The literal is compared first, so a null picture does not throw here. "no image" loads
        // the bundled default directly.
        if ("no image".equals(author.getProfile_pic())) {
            Glide.with(context).load(R.drawable.profile_image).centerCrop().into(picture);
        } else {
            // The default picture shows as a placeholder while the author's picture loads.
            Glide.with(context).load(author.getProfile_pic()).placeholder(R.drawable.profile_image).centerCrop().into(picture);
        }
        return row;
    }
}
