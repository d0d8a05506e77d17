/*
 * Answers the "location" action with the device's coordinates and a street address. It runs two
 * asynchronous steps: a location fix through ZhLocationUtils, then a reverse geocode of that fix.
 * Only a successful second step fills the result passed to onResult. A failure at either step, or
 * a null geocode result, reports failure code 0 with a message to the callback when one is given.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.location.GeoReverseCallBack;
import com.welvivik.location.ReverseGeoCodeUtils;
import com.welvivik.location.ZhLocationCallback;
import com.welvivik.location.ZhLocationUtils;
import com.welvivik.location.bean.ReverseCodeBean;
import com.welvivik.location.bean.ZhLocationBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationActionHandler extends SimpleActionHandler {

    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_ADDRESS = "address";

    public LocationActionHandler(NewWebviewFragment fragment) {
        super("location", fragment);
    }

    /**
     * Created lazily on the first request and reused after that, so repeated calls share one
     * location helper.
     */
    private ZhLocationUtils mZhLocationUtils;

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable final XJsCallback callBack) {
        if (mZhLocationUtils == null) {
            mZhLocationUtils = new ZhLocationUtils();
        }
        // Uses the application context rather than the activity for the location request.
        mZhLocationUtils.startLocation(MyAppliation.getApplication(), new ZhLocationCallback() {
            @Override
            public void onSuccess(ZhLocationBean zhLocationBean) {
                // A new geocoder is created for each fix, and the address lookup starts from the
                // fix's lat and lon.
                ReverseGeoCodeUtils reverseGeoCodeUtils = new ReverseGeoCodeUtils();
                reverseGeoCodeUtils.startGeoReverse(zhLocationBean.lat, zhLocationBean.lon, new GeoReverseCallBack() {
                    @Override
                    public void onReverseGeoCodeSuccess(ReverseCodeBean reverseCodeBean) {
                        if (reverseCodeBean != null) {
                            Map<String, String> resultParams = new HashMap<>();//地址信息
                            // Coordinates in the reply come from the geocode result, not the raw
                            // fix, and are sent as text. For example, 31.23 becomes "31.23".
                            resultParams.put(KEY_LONGITUDE, String.valueOf(reverseCodeBean.lon));//经度
                            resultParams.put(KEY_LATITUDE, String.valueOf(reverseCodeBean.lat));//纬度
                            resultParams.put(KEY_ADDRESS, reverseCodeBean.address);//地址
                            onResult(resultParams, callBack);
                        } else {
                            // With a null callback, failures are dropped silently. Successes still
                            // go through onResult with that null callback.
                            if (callBack != null)
                                callBack.failure(0, "获取地理位置失败");
                        }
                    }

                    @Override
                    public void onReverseGeoCodeFail(String message) {
                        if (callBack != null)
                            callBack.failure(0, "逆地理失败");
                    }
                });
            }

            @Override
            public void onFailure() {
                if (callBack != null)
                    callBack.failure(0, "定位失败");
            }
        });
    }
}
