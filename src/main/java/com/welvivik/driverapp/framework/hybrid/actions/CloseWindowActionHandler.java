/*
 * Handles the "close" action sent from the web page by finishing the activity that hosts the web
 * view fragment. The params and callback are ignored, so the page gets no reply.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class CloseWindowActionHandler extends SimpleActionHandler {

    public CloseWindowActionHandler(NewWebviewFragment fragment) {
        super("close", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        getActivity().finish();
    }
}
