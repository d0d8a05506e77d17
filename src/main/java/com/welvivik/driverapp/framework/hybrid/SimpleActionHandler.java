/*
 * Base class for native handlers of one JavaScript action, each tied to a NewWebviewFragment. The
 * bridge calls handlAction, which re-posts the work to the activity's UI thread and calls the
 * subclass's handleAction, so subclasses may touch views. Subclasses answer the page through
 * onResult, which turns a string map into a JSON success callback.
 */
package com.welvivik.driverapp.framework.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.foundation.eventbus.EventBusEvent;
import com.welvivik.hybrid.BaseActionHandler;
import com.welvivik.hybrid.XJsCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleActionHandler extends BaseActionHandler{
    private NewWebviewFragment fragment;
    private EventBusEvent eventBusEvent;

    public SimpleActionHandler(String action, NewWebviewFragment fragment) {
        super(action);
        this.fragment = fragment;

    }
    public Activity getActivity(){
       return fragment.getActivity();
    }

    public NewWebviewFragment getFragment() {
        return fragment;
    }




    @Override
    public void handlAction(@NonNull final String action, @Nullable final JSONObject params, @Nullable final XJsCallback callBack, @NonNull final String paramsString) {
        // Requires the fragment to be attached, so that getActivity returns an activity.
        // paramsString is not used; params is passed on unchanged.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleAction(action,params,callBack);
            }
        });

    }

    public abstract void handleAction(@NonNull final String action, @Nullable final JSONObject params, @Nullable final XJsCallback callBack);

    /**
     * Example: a map {status=ok} is sent as {"status":"ok"}, and a null or empty map sends an
     * empty object. A JSONException, such as one from a null key, becomes failure code 0. With a
     * null callback no reply is sent.
     */
    public void onResult(Map<String, String> params, XJsCallback xJsCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> item : params.entrySet()) {
                    jsonObject.put(item.getKey(), item.getValue());
                }
            }
            if (xJsCallback != null) {
                xJsCallback.success(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (xJsCallback != null) {
                xJsCallback.failure(0, "json转换异常");
            }
        }
    }
    /**
     * The fragment calls this for every activity result, whatever the request code. Override it to
     * react to the results this handler expects.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public void onEvent(EventBusEvent eventBusEvent){

    }
}
