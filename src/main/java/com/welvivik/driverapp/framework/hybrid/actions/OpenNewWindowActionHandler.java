/*
 * Opens a URL in a new web view screen when the page sends "openNewWindow", passing along the
 * title and tag. It can also close the current screen afterwards.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewActivity;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

public class OpenNewWindowActionHandler extends SimpleActionHandler {

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TAG = "tag";
    private static final String KEY_CLOSE_CURRENT_WINDOW = "closeCurrentWindow";

    public OpenNewWindowActionHandler(NewWebviewFragment fragment) {
        super("openNewWindow", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        if (params != null) {
            String url = params.optString(KEY_URL);
            String title = params.optString(KEY_TITLE);
            String tag = params.optString(KEY_TAG);
            // optBoolean returns false when the key is missing, so the current window stays open
            // unless the page asks for it to close.
            boolean close = params.optBoolean(KEY_CLOSE_CURRENT_WINDOW);

            getActivity().startActivity(new Intent(getActivity(), NewWebviewActivity.class)
                    .putExtra("url", url).putExtra("title", title).putExtra("tag", tag));
            // finish runs after startActivity, so the new screen is already launched when this one
            // closes. A missing url, title or tag arrives as an empty string.
            if (close)
                getActivity().finish();
        }
    }
}
