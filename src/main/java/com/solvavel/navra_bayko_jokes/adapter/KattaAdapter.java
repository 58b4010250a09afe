/*
 * Each cell takes its category from the adapter's list. It sets the name, then picks the icon
 * source from the form of getImg.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvavel.navra_bayko_jokes.R;
import com.solvavel.navra_bayko_jokes.pojo.KattaCategory;
import com.solvavel.navra_bayko_jokes.service.CategoryPullIntentService;

import java.io.File;
import java.util.List;

/**
 * Category grid: each cell shows the category's icon and name. The icon is a drawable name, or a
 * storage URL whose file the category sync keeps under CategoryPullIntentService.ROOT_DIRECTORY.
 */
public class KattaAdapter extends ArrayAdapter<KattaCategory> {
    Activity context;
    int layoutResourceId;

    public KattaAdapter(Activity context, int layoutResourceId, List<KattaCategory> categories) {
        super(context, layoutResourceId, categories);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        // Reads from the list passed to the constructor, which ArrayAdapter keeps.
        KattaCategory category = getItem(position);
        ((TextView) row.findViewById(R.id.cat_name)).setText(category.getName());
        ImageView image = (ImageView) row.findViewById(R.id.cat_image);
        String img = category.getImg();
        // Any "/" marks a URL. Only its last segment is used to find the synced local file, for
        // example ".../icons/cricket.png" becomes ROOT_DIRECTORY/cricket.png. The app icon shows
        // while Glide loads it.
        if (img.contains("/")) {
            File icon = new File(CategoryPullIntentService.ROOT_DIRECTORY, img.substring(img.lastIndexOf('/') + 1));
            Glide.with(context).load(icon).placeholder(R.mipmap.app_icon).centerCrop().into(image);
        } else {
            // Without a "/", img is a drawable name. getIdentifier returns 0 for an unknown name,
            // and resource 0 leaves the image empty.
            image.setImageResource(context.getResources().getIdentifier(img, "drawable", context.getPackageName()));
        }
        return row;
    }
}
