/*
 * Ends a loading indicator when the page sends "hideProgress". The indicator is found through the
 * web view's tag, so this works only if a ProgressDialogIndicator was stored there beforehand. Any
 * other tag, or no tag, makes the call do nothing.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class HideProgressActionHandler extends SimpleActionHandler {

    public HideProgressActionHandler(NewWebviewFragment fragment) {
        super("hideProgress", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        if (getFragment().getWebView().getTag() instanceof ProgressDialogIndicator)
            ((ProgressDialogIndicator) getFragment().getWebView().getTag()).onProgressEnd();
    }
}
