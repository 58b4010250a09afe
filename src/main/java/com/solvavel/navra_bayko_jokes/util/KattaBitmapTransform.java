package com.solvavel.navra_bayko_jokes.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales a bitmap down, keeping its aspect ratio, until it fits inside
 * maxWidth x maxHeight; a bitmap that already fits is returned unchanged.
 */
public class KattaBitmapTransform implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public KattaBitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        if (scale >= 1f) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "KattaBitmapTransform(" + maxWidth + "x" + maxHeight + ")";
    }
}
