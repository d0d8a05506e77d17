package com.welvivik.hybrid.actionhandler;

import org.json.JSONArray;

/**
 * Gets the outcome of {@code mobileAgent.callWindowFun(funName, args, requestCode)}.
 */
public interface CallWindowFunCallbacActionHandler {

    /**
     * @param result       [the page function's return value], or null when it does not exist
     * @param responseCode 0 when the function ran, -1 when the page has no such function
     */
    void onCallWindowFunCallback(JSONArray result, String funName, String requestCode, int responseCode);
}
