/*
 * Forwards an analytics event from the page to UmengAgent.onEvent. A null param does nothing, and
 * the callback is never called.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.foundation.umeng.UmengAgent;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class UmengEventActionHandler extends SimpleActionHandler {

    public UmengEventActionHandler(NewWebviewFragment fragment) {
        super("umengEvent", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        if(param != null){
            // optString returns "" for a missing key, so a missing name or id is passed on as an
            // empty string.
            String eventName = param.optString(KEY_EVENTNAME);
            String eventId = param.optString(KEY_EVENTID);
            UmengAgent.onEvent(getActivity(), eventId, eventName);
        }
    }

    private static final String KEY_EVENTNAME = "eventName";
    private static final String KEY_EVENTID = "eventId";
}
