/*
 * Makes the host activity's title bar visible when the page calls "showNavigationBar". In any host
 * that is not a TitlebarActivity the call does nothing, and the parameters and callback are never
 * used.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

/**
 * 注释:显示Navigationbar
 */
public class ShowNavBarActionHandler extends SimpleActionHandler {

    public ShowNavBarActionHandler(NewWebviewFragment fragment) {
        super("showNavigationBar", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        if (getActivity() instanceof TitlebarActivity) {
            ((TitlebarActivity) getActivity()).getTitleBarView().setVisibility(View.VISIBLE);
        }
    }
}
