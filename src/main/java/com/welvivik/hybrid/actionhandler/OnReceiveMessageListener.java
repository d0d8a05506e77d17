package com.welvivik.hybrid.actionhandler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.hybrid.XJsCallback;

import org.json.JSONObject;

/**
 * Gets every action the agent has no other handler for.
 */
public abstract class OnReceiveMessageListener {

    public abstract void onReceiveMessageFromJs(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack);
}
