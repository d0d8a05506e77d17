package com.welvivik.driverapp.modules.common.logic;

import android.content.Context;

import com.welvivik.driverapp.modules.common.event.UploadFileBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.oknet2.CommonCallback;

import java.io.File;

public class UploadFileWebRequest {

    /**
     * Uploads the file to the file service and waits for the answer (call it off the main thread).
     */
    public static void syncUpLoadFile(Context context, File file, CommonCallback<UploadFileBean> callback) {
        SubscribeWebRequest.upLoadFile(context, file, callback);
    }
}
