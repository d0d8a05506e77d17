/*
 * Passes a page's statistics request to UmengAgent.onEvent, using the event id and name from
 * params. The callback is never answered, neither on success nor on failure.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.foundation.umeng.UmengAgent;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

/**
 * Action "onStatisticsEvent" {eventId, eventName}: counts a statistics event of the page (through Umeng).
 */
public class ZhonghuanEventActionHandler extends SimpleActionHandler {

    private static final String KEY_EVENTID = "eventId";
    private static final String KEY_EVENTNAME = "eventName";

    public ZhonghuanEventActionHandler(NewWebviewFragment fragment) {
        super("onStatisticsEvent", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        // Null params are ignored. A missing key reaches Umeng as an empty string, because
        // optString supplies one.
        if (params != null) {
            UmengAgent.onEvent(getActivity(), params.optString(KEY_EVENTID), params.optString(KEY_EVENTNAME));
        }
    }
}
