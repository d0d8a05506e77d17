package com.welvivik.driverapp.modules.cars;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvivik.driverapp.modules.cars.entity.SetCarInvoiceOrVehicleLicenseParam;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.driverapp.modules.common.event.UploadFileBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.io.File;

/**
 * Uploads the photo of a vehicle licence or purchase invoice (extra "filePath") to the file service,
 * then sends the fields read from it (extra "SetCarInvoiceOrVehicleLicenseParam") with the photo's
 * URL to setCarInvoiceOrVehicleLicense, in the background, so the upload goes on after the add-car
 * screen closes. Stops when every upload has ended.
 */
public class UploadPicService extends Service {
    private static final String TAG = "UploadPicService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        SetCarInvoiceOrVehicleLicenseParam param = intent == null ? null
                : (SetCarInvoiceOrVehicleLicenseParam) intent.getSerializableExtra("SetCarInvoiceOrVehicleLicenseParam");
        if (param == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String filePath = intent.getStringExtra("filePath");
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.e(TAG, "证件照片上传失败: 没有照片");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final JsonObject json = new Gson().toJsonTree(param).getAsJsonObject();
        // The photo goes to the file service first (a synchronous call, so off the main thread);
        // the fields then name the URL it answered.
        new Thread() {
            @Override
            public void run() {
                SubscribeWebRequest.upLoadFile(UploadPicService.this, new File(filePath), new CommonCallback<UploadFileBean>() {
                    @Override
                    public void onSuccess(UploadFileBean file, CommonMessage msg, String response) {
                        json.addProperty("filePath", file.getFullPath());
                        upload(json, startId);
                    }

                    @Override
                    public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                        LogUtil.e(TAG, "证件照片上传失败: " + (msg == null ? e : msg.message));
                        stopSelf(startId);
                        return true;
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void upload(JsonObject json, final int startId) {
        CarWebRequest.setCarInvoiceOrVehicleLicense(this, json.toString(), null, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data, CommonMessage msg, String response) {
                LogUtil.d(TAG, "证件信息上传完成");
                stopSelf(startId);
            }

            @Override
            public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                LogUtil.e(TAG, "证件信息上传失败: " + (msg == null ? e : msg.message));
                stopSelf(startId);
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
