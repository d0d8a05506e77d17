/*
 * Handles the "customNavBar" action by copying the page's "title" parameter into the host
 * activity's window title.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class CustomNavBarActionHandler extends SimpleActionHandler {

    /**
     * Kept in its own field so that handleAction can reach the fragment's activity directly.
     */
    private NewWebviewFragment fragment;

    public CustomNavBarActionHandler(NewWebviewFragment fragment) {
        super("customNavBar", fragment);
        this.fragment = fragment;
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        // A null params object leaves the title unchanged. A missing "title" key makes optString
        // return an empty string, which then clears the title.
        if (params != null) {
            String title = params.optString("title");
            fragment.getActivity().setTitle(title);
        }
    }
}
