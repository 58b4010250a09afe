package com.solvavel.navra_bayko_jokes.viewpager_anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages like the outer faces of a cube: each page swings about the edge it shares with
 * its neighbour.
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
