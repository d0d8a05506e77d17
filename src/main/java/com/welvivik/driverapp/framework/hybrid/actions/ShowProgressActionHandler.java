package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

/**
 * Registered as "hideProgress". Each call starts a new ProgressDialogIndicator. The callback is
 * not called.
 */
public class ShowProgressActionHandler extends SimpleActionHandler {

    public ShowProgressActionHandler(NewWebviewFragment fragment) {
        super("hideProgress", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        new ProgressDialogIndicator(getActivity()).onProgressStart();
    }
}
