/*
 * Sends a user's latitude and longitude to the help service's position-save endpoint, with the
 * reply read as a plain String by the supplied callback.
 */
package com.welvivik.driverapp.modules.steward;

import android.content.Context;

import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

public class PutLocWebRequest {
    public static void putLoc( Context context, String lat, String lon, String userId, CommonCallback<String> commonCallback) {

        // The callback is told the response type before the request is built, so it can parse the
        // body as a String once the request succeeds.
        commonCallback.setResponseType(new TypeToken<String>(){});
        RequestBuilder.with(context)
                .URL("http://api.example:9001" + "/Help/PosictionSave")
                .para("userId", userId)
                .para("lat", lat)
                .para("lot", lon)
                .onSuccess(commonCallback)
                .excute();
    }

}
