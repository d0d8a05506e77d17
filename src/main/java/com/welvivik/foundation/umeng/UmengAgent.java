/*
 * Forwards custom event reports to MobclickAgent, with or without a label.
 */
package com.welvivik.foundation.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports custom events to Umeng analytics.
 */
public class UmengAgent {

    private UmengAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * The label is sent along with the event as its extra value.
     */
    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
