/*
 * The pager asks for one full-page ImageView per position, center-cropped, built on demand. Pages
 * are added to and removed from the container as the user swipes.
 */
package com.solvavel.navra_bayko_jokes.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Intro pager: one full-page picture per drawable id.
 */
public class KattaSplashViewPagerAdapter extends PagerAdapter {
    private final Activity context;
    private final int[] images;

    public KattaSplashViewPagerAdapter(Activity context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a simple identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(images[position]);
        // The view must be added here because the pager does not add it; destroyItem removes it
        // again.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
