/*
 * Answers the "getHost" action with a map holding one entry. Its "urlHost" key holds a fixed base
 * address, and the map is passed to onResult along with the page's callback. Request parameters
 * are not read.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetHostActionHandler extends SimpleActionHandler {

    private static final String KEY_URLHOST = "urlHost";

    public GetHostActionHandler(NewWebviewFragment fragment) {
        super("getHost", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        Map<String, String> resultParams = new HashMap<>();
        // The value is a constant. It does not come from the loaded page's URL or from any
        // parameter.
        resultParams.put(KEY_URLHOST, "http://host.example:18080/api/app");
        onResult(resultParams, callBack);
    }
}
