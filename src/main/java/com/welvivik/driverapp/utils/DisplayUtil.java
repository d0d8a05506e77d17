package com.welvivik.driverapp.utils;

import android.content.res.Resources;

/**
 * dp to pixel conversion at the screen's density.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
