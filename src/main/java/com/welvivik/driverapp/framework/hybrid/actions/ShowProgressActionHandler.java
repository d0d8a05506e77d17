package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

/**
 * Registered as "showProgress". Each call starts the web view's ProgressDialogIndicator. The
 * callback is not called.
 */
public class ShowProgressActionHandler extends SimpleActionHandler {

    public ShowProgressActionHandler(NewWebviewFragment fragment) {
        super("showProgress", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        // One indicator per web view (kept as its tag), so hideProgress closes the one shown here.
        if (!(getFragment().getWebView().getTag() instanceof ProgressDialogIndicator))
            getFragment().getWebView().setTag(new ProgressDialogIndicator(getActivity()));
        ((ProgressDialogIndicator) getFragment().getWebView().getTag()).onProgressStart();
    }
}
