package com.solvavel.navra_bayko_jokes.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height in pixels below every row of a post list.
 */
public class VerticalLineDecorator extends RecyclerView.ItemDecoration {
    private final int verticalSpaceHeight;

    public VerticalLineDecorator(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = verticalSpaceHeight;
    }
}
