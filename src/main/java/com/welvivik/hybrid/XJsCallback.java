/*
 * Builds an answer object and turns it into a script call of the form name(answer), which the view
 * runs on the main thread. success and failure differ only in the fields they put; both end in
 * answer, which does nothing without a view or a function name.
 */
package com.welvivik.hybrid;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one call of the page: runs the page function the page named, with one argument,
 * {@code {"success":true,"data":{...}}} or {@code {"success":false,"code":n,"message":"..."}}.
 */
public class XJsCallback {

    private final XWebView webView;
    private final String callbackName;

    public XJsCallback(XWebView webView, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;
    }

    public void success(JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("success", true);
            // A null data is sent as {}, so the page can always read data.
            answer.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // put declares JSONException; if one is thrown, the answer is still sent with the
            // fields added so far.
            e.printStackTrace();
        }
        answer(answer);
    }

    public void failure(int code, String message) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("success", false);
            answer.put("code", code);
            answer.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(answer);
    }

    private void answer(JSONObject answer) {
        if (webView == null || TextUtils.isEmpty(callbackName)) {
            return;
        }
        // The object's JSON text serves as a script literal, so a callbackName of "done" with a
        // failure runs done({...}) carrying success, code and message; callbackName goes into the
        // script as it is.
        webView.invokeJsScript(String.format("%s(%s)", callbackName, answer));
    }
}
