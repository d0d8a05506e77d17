package com.welvivik.driverapp.modules.message.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

public class PushMessageWebDao {
    public static OkNetCall setMessageRead(Context context, CommonCallback<String> callback) {
        String url = URLs.MESSAGE_SET_MESSAGEREAD;
        TypeToken<String> type = new TypeToken<String>() {
        };

        if (callback != null) {
            callback.setResponseType(type);
        }

        return RequestBuilder.with(context)
                .URL(url)
                .para("messageType", "2")
                .para("appType", "2")
                .onSuccess(callback)
                .excute();
    }

}
