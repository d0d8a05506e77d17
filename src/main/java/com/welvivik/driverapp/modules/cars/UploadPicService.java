package com.welvivik.driverapp.modules.cars;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvivik.driverapp.modules.cars.entity.SetCarInvoiceOrVehicleLicenseParam;
import com.welvivik.driverapp.modules.cars.logic.CarWebRequest;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

/**
 * Sends the fields read from a vehicle licence or purchase invoice, with the photo's path, to
 * setCarInvoiceOrVehicleLicense in the background (extras "SetCarInvoiceOrVehicleLicenseParam" and
 * "filePath"), so the upload goes on after the add-car screen closes. Stops when every upload has
 * ended.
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
        JsonObject json = new Gson().toJsonTree(param).getAsJsonObject();
        json.addProperty("filePath", intent.getStringExtra("filePath"));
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
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
