package com.welvivik.hybrid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Handles one action the page sends through {@link SimpleInjectJsMobileAgent#sendMessage}.
 */
public abstract class BaseActionHandler {

    private final String action;

    public BaseActionHandler(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * @param params      the parameters as a JSON object, or null when the page sent none
     * @param callBack    answers the page
     * @param parasString the parameters as the page sent them ("" when none)
     */
    protected abstract void handlAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack, @NonNull String parasString);
}
