package com.welvivik.driverapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation scaling an image down, keeping its proportions, so it is no wider than
 * the screen (large photos would otherwise be held in memory at full size).
 */
public class PicassoScaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (maxWidth <= 0 || source.getWidth() <= maxWidth) {
            return source;
        }
        int height = Math.max(1, (int) ((long) source.getHeight() * maxWidth / source.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, height, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "scale-to-screen-width";
    }
}
