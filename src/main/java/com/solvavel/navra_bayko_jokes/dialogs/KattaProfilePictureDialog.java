package com.solvavel.navra_bayko_jokes.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.solvavel.navra_bayko_jokes.R;

/**
 * Shows a profile picture enlarged. The "pic" argument is its URL, or "no image" for a user
 * without one, who gets the default picture.
 */
public class KattaProfilePictureDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.katta_profile_picture_dialog, container, false);
        ImageView picture = (ImageView) view.findViewById(R.id.profile_picture);
        String pic = getArguments().getString("pic");
        if ("no image".equals(pic)) {
            picture.setImageResource(R.drawable.profile_image);
        } else {
            Picasso.with(getActivity()).load(pic).placeholder(R.drawable.profile_image).into(picture);
        }
        return view;
    }
}
