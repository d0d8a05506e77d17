/*
 * Handles "hideNavigationBar" by setting the host activity's title bar to View.GONE, so the web
 * content can take the freed space. Hosts that are not a TitlebarActivity are left unchanged, and
 * the page gets no reply.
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
 * Description: 隐藏导航条
 */
public class HideNavBarActionHandler extends SimpleActionHandler {

    public HideNavBarActionHandler(NewWebviewFragment fragment) {
        super("hideNavigationBar", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        if (getActivity() instanceof TitlebarActivity)
            ((TitlebarActivity) getActivity()).getTitleBarView().setVisibility(View.GONE);
    }
}
