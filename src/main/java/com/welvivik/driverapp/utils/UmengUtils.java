package com.welvivik.driverapp.utils;

import android.content.Context;

import com.welvivik.foundation.umeng.UmengAgent;

/**
 * Counts a user action in Umeng analytics: event id plus a readable label.
 */
public class UmengUtils {

    private UmengUtils() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (context != null) {
            UmengAgent.onEvent(context, eventId, label);
        }
    }
}
