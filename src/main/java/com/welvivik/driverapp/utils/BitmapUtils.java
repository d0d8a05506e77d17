package com.welvivik.driverapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Loading photos for upload and stamping them.
 */
public class BitmapUtils {
    /** Longest side of a photo loaded for upload. */
    private static final int MAX_SIDE = 1280;
    /** The file last loaded by {@link #getimage(String)}, whose rotation {@link #readPicDegree()} reads. */
    private static String lastImagePath;

    private BitmapUtils() {
    }

    /** Loads a photo scaled down (by powers of two) to at most 1280 px on its longest side. */
    public static Bitmap getimage(String path) {
        lastImagePath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Rotation in degrees (0, 90, 180, 270) recorded in the EXIF data of the photo last loaded by getimage. */
    public static int readPicDegree() {
        if (lastImagePath == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(lastImagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Returns a copy of the bitmap with the text drawn on it.
     *
     * @param textSize   text size in pixels
     * @param color      ARGB text colour
     * @param x          distance of the text from the left edge
     * @param y          distance of the text from the top edge, or from the bottom edge with fromBottom
     * @param recycle    recycle the source bitmap
     * @param fromBottom measure y from the bottom edge
     */
    public static Bitmap addTextWatermark(Bitmap src, String text, int textSize, int color, int x, int y,
                                          boolean recycle, boolean fromBottom) {
        if (src == null) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, 0x99000000);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float baseline = fromBottom ? result.getHeight() - y : y + bounds.height();
        new Canvas(result).drawText(text, x, baseline, paint);
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return result;
    }
}
