/*
 * Relays a named event from the web page onto the app's event bus as a JsNotificationEvent, so
 * native subscribers can react to notifications from the web side. Nothing is returned to the
 * page.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.framework.hybrid.bean.JsNotificationEvent;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class EventNotificationActionHandler extends SimpleActionHandler {
    private static final String KEY_EVENT = "event";
    private static final String KEY_DATA = "data"; // 需要转发的数据

    public EventNotificationActionHandler(NewWebviewFragment fragment) {
        super("eventNotification", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        // Nothing is posted without params. Missing "event" or "data" keys become empty strings
        // through optString, so an event with an empty name can still be posted. A nested "data"
        // object arrives as its JSON text.
        if (params != null) {
            /*
                输入事件名称和数据
             */
            String event = params.optString(KEY_EVENT);
            String data = params.optString(KEY_DATA);

            EventBusManager.post(new JsNotificationEvent(event, data));
        }
    }

}
