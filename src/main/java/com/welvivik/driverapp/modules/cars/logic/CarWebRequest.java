/*
 * Wraps the car and track endpoints of the backend as static calls. Each call builds one request
 * with RequestBuilder: a URL, named parameters or a JSON body, an optional progress indicator and
 * a success callback, and then starts it with excute. Where a method sets a TypeToken on the
 * callback, the response is decoded into that type before onSuccess runs; the other methods leave
 * the callback's own type in place. Methods that return OkNetCall give callers a handle they can
 * keep and cancel, as CarManager does with getMyCarList; the void methods give no handle. No state
 * is kept between calls.
 */
package com.welvivik.driverapp.modules.cars.logic;

import android.content.Context;

import com.welvivik.driverapp.modules.cars.entity.CarInfo;
import com.welvivik.driverapp.modules.cars.entity.CarSpecification;
import com.welvivik.driverapp.modules.cars.entity.FlagRouteInfo;
import com.welvivik.driverapp.modules.cars.entity.ModelBean;
import com.welvivik.driverapp.modules.cars.entity.MyCarListBundle;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

public class CarWebRequest {

    public static void addCar(Context context, String frameNum, String engineNum, String carNo, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        // The empty anonymous subclass is what lets Gson's TypeToken keep String as a type at
        // runtime; the same pattern is used for every response type below.
        TypeToken<String> typeToken = new TypeToken<String>() {
        };
        // The callback is used without a null check, so callers must pass one; the same holds in
        // setCarInvoiceOrVehicleLicense, addCarStep1 and addCarStep2.
        callback.setResponseType(typeToken);
        // The plate number is sent as carNo here, while addCarStep1 and addCarStep2 name it
        // carNumber; appType is a fixed string rather than an argument.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/addCar")
                .para("frameNum", frameNum)
                .para("engineNum", engineNum)
                .para("carNo", carNo)
                .para("appType", "2")
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }


    /**
     * 设置发票政策和车辆行驶证图片
     *
     */
    public static void setCarInvoiceOrVehicleLicense(Context context, String paramJson, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        // The response is decoded as a plain String, so callers parse any structure in it
        // themselves.
        TypeToken<String> typeToken = new TypeToken<String>() {
        };
        callback.setResponseType(typeToken);
        // Sends paramJson as the request body instead of named parameters, so the caller must
        // build the whole JSON document.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/setCarInvoiceOrVehicleLicense")
                .body(paramJson)
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }


    /**
     * 添加车辆第一步
     */
    public static void addCarStep1(Context context, String frameNum, String engineNum, String carNum, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        TypeToken<String> typeToken = new TypeToken<String>() {
        };
        callback.setResponseType(typeToken);
        // Sends the same three fields as addCar and the same fixed appType, but to the first-step
        // endpoint and with the plate under carNumber.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/addCarStepFirst")
                .para("frameNum", frameNum)
                .para("engineNum", engineNum)
                .para("carNumber", carNum)
                .para("appType", "2")
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 添加车辆第二步
     */
    public static void addCarStep2(Context context, String teamId,
                                   String carNumber, String carId,
                                   String carVin, String status,
                                   ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        TypeToken<String> typeToken = new TypeToken<String>() {
        };
        callback.setResponseType(typeToken);
        // All arguments are passed through unchanged, status included, together with the fixed
        // appType; nothing here checks that addCarStep1 ran first.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/addCarStepSecond")
                .para("teamId", teamId)
                .para("carNumber", carNumber)
                .para("carId", carId)
                .para("carVin", carVin)
                .para("status", status)
                .para("appType", "2")
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }


    public static void removeCar(Context context, String carId, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        // No response type is set, so the callback decodes with whatever type it already carries;
        // modifyCarNumber, getTrackData and getTrackDataSum work the same way.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/unBindCar")
                .para("carId", carId)
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }


    /**
     * 我的车辆列表
     */
    public static OkNetCall getMyCarList(Context context, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<MyCarListBundle> callback) {
        TypeToken<MyCarListBundle> typeToken = new TypeToken<MyCarListBundle>() {
        };
        // A null callback is allowed here and in the methods below that check for it; the request
        // is still sent, but no success handler is given.
        if (callback != null) {
            callback.setResponseType(typeToken);
        }
        // page_size is fixed at 1000 and no page number is sent, so the list comes back from a
        // single request; CarManager keeps the returned call so it can cancel it.
        return RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/driverCarList")
                .para("page_size", "1000")
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 设置当前车辆
     */
    public static OkNetCall setCurrentCar(Context context, String carId, String teamId, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> commonCallback) {
        TypeToken<String> typeToken = new TypeToken<String>() {
        };
        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        // Both carId and teamId go to the server; returning the call lets a screen cancel the
        // switch if it closes first.
        return RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/setCurrentCar")
                .para("carId", carId)
                .para("teamId", teamId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();
    }

    /**
     * 获取车辆信息
     */
    public static OkNetCall getCarInfo(Context context, String carId, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<CarInfo> commonCallback) {
        TypeToken<CarInfo> typeToken = new TypeToken<CarInfo>() {
        };

        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        // Sends only carId; the overload below sends teamId as well, to the same endpoint and with
        // the same CarInfo decoding.
        return RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/carInfo")
                .para("carId", carId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();
    }

    /**
     * Same as the overload above with teamId added; callers choose one by whether they have a team
     * id.
     */
    public static OkNetCall getCarInfo(Context context, String carId, String teamId, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<CarInfo> commonCallback) {
        TypeToken<CarInfo> typeToken = new TypeToken<CarInfo>() {
        };

        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        return RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/carInfo")
                .para("carId", carId)
                .para("teamId", teamId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();
    }

    /**
     * 获取车辆参数
     */
    public static OkNetCall getCarSpecification(Context context, String carId, ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<CarSpecification> commonCallback) {
        // Uses the same carId-only pattern as getCarInfo, but the response is decoded into
        // CarSpecification.
        TypeToken<CarSpecification> typeToken = new TypeToken<CarSpecification>() {
        };

        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        return RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/vehicleParameters")
                .para("carId", carId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();
    }


    /**
     * 修改车辆车牌号
     */
    public static void modifyCarNumber(Context context, String carId,
                                       String oldCarNumber,String newCarNumber,
                                       String teamId,
                                       ProgressDialogIndicator mProgressDialogIndicator,
                                       CommonCallback commonCallback){
        // The raw CommonCallback type and the missing TypeToken mean the result type depends on
        // the callback passed in; both the old and the new plate numbers are sent along with
        // teamId.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/updateCarNum")
                .para("carId",carId)
                .para("oldCarNo",oldCarNumber)
                .para("carNo",newCarNumber)
                .para("teamId",teamId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();
    }


    /**
     * 获取车辆所属线路
     */
    public static void getFlagRouteInfo(Context context,String routeId,ProgressDialogIndicator mProgressDialogIndicator,
                                        CommonCallback<FlagRouteInfo> commonCallback){

        // The response is decoded into FlagRouteInfo when a callback is given.
        TypeToken<FlagRouteInfo> typeToken = new TypeToken<FlagRouteInfo>() {
        };

        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        // This call is void, so the request cannot be cancelled from outside once it starts.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/routeInfo")
                .para("routeId",routeId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();

    }


    /**
     * 获取车型规范接口
     */
    public static void getModelInfo(Context context,String routeId,ProgressDialogIndicator mProgressDialogIndicator,
                                    CommonCallback<ModelBean> commonCallback){

        // Despite the method's name, the only input is a routeId, and the result is decoded into
        // ModelBean.
        TypeToken<ModelBean> typeToken = new TypeToken<ModelBean>() {
        };

        if (commonCallback != null) {
            commonCallback.setResponseType(typeToken);
        }

        // routeId is sent under the same name as in getFlagRouteInfo, but to the standard
        // endpoint; this call is also void.
        RequestBuilder.with(context)
                .URL("http://api.example:18080/api/vendor/tocapp/viewStandard")
                .para("routeId",routeId)
                .progress(mProgressDialogIndicator)
                .onSuccess(commonCallback)
                .excute();

    }



    /**
     * 获取历史轨迹
     */
    public static OkNetCall getTrackData(Context context, String carId, String beginDate, String endDate, ProgressDialogIndicator dialog, CommonCallback<String>
            commonCallback) {
        // The track endpoint sits under a different path group from the other endpoints in this
        // class.
        String url = "http://api.example:18080/api/vendor/realTimeMonitor/queryTrack";

        // beginDate and endDate are sent exactly as given, so any date format is up to the caller;
        // zoom is always sent as the fixed string 18.
        return RequestBuilder.with(context)
                .URL(url)
                .para("carId", carId)
                .para("beginDate", beginDate)
                .para("endDate", endDate)
                .para("zoom", "18")
                .progress(dialog)
                .onSuccess(commonCallback)
                .excute();
    }

    /**
     * Takes the same arguments as getTrackData and also returns its call for cancelling.
     */
    public static OkNetCall getTrackDataSum(Context context, String carId, String beginDate, String endDate, ProgressDialogIndicator dialog, CommonCallback<String>
            commonCallback) {
        // Uses the summary endpoint in the same monitor group as queryTrack.
        String url = "http://api.example:18080/api/vendor/realTimeMonitor/queryShareSummary";

        // Sends the same carId and date range as getTrackData but no zoom parameter, and the
        // response stays undecoded unless the callback carries a type.
        return RequestBuilder.with(context)
                .URL(url)
                .para("carId", carId)
                .para("beginDate", beginDate)
                .para("endDate", endDate)
                .progress(dialog)
                .onSuccess(commonCallback)
                .excute();
    }

}
