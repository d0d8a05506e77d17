package com.welvivik.driverapp.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Window size.
 */
public class WindowUtil {

    private WindowUtil() {
    }

    /** Width of the activity's display in pixels. */
    public static int getWindowWeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
