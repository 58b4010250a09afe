package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.pojo.KattaComment;
import com.solvavel.navra_bayko_jokes.pojo.KattaUserDetails;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Comment rows: author picture and name, the text and its age. The timestamp arrives as a Long
 * from the database map or as its decimal String from the JSON path.
 */
public class KattaCommentsAdapter extends ArrayAdapter<KattaComment> {
    Activity context;
    int layoutResourceId;

    public KattaCommentsAdapter(Activity context, int layoutResourceId, ArrayList<KattaComment> comments) {
        super(context, layoutResourceId, comments);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        KattaComment comment = getItem(position);
        KattaUserDetails author = comment.getAuthor();
        ((TextView) row.findViewById(R.id.comment_user_name)).setText(author.getUser_name());
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
        long time = Long.parseLong(String.valueOf(comment.getTimestamp()));
        ((TextView) row.findViewById(R.id.comment_timestamp)).setText(DateUtils.getRelativeTimeSpanString(time).toString());
        CircleImageView picture = (CircleImageView) row.findViewById(R.id.comment_profile_pic);
        // "no image" marks an author without a picture, who gets the bundled default.
        if ("no image".equals(author.getProfile_pic())) {
            Glide.with(context).load(R.drawable.profile_image).centerCrop().into(picture);
        } else {
            Glide.with(context).load(author.getProfile_pic()).placeholder(R.drawable.profile_image).centerCrop().into(picture);
        }
        return row;
    }
}
