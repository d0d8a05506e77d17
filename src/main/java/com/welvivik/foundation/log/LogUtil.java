package com.welvivik.foundation.log;

import android.util.Log;

import com.welvivik.driverapp.BuildConfig;

/**
 * Log output of the app; debug and info lines only while developing.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.IS_ON_DEVELOP) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.IS_ON_DEVELOP) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
