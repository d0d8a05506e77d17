/*
 * Gathers the network calls behind the appointment and service-station screens. Each static method
 * builds a Gson TypeToken for the expected response and hands it to the supplied CommonCallback.
 * It then fires one request through RequestBuilder, with parameters taken from its arguments. The
 * class has no fields and keeps no state between calls, so the methods can run in any order; the
 * only required order is inside each method, where the response type is set on the callback before
 * the request executes. Most calls target fixed endpoints and add parameters with para, one builds
 * a GET URL from URLs.BASEDATA_URL, and one uploads a file in synchronous mode.
 */
package com.welvivik.driverapp.modules.subscribe.logic;

import android.content.Context;
import android.text.TextUtils;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.event.UploadFileBean;
import com.welvivik.driverapp.modules.subscribe.entity.AddressBean;
import com.welvivik.driverapp.modules.subscribe.entity.AppointmentItemBean;
import com.welvivik.driverapp.modules.subscribe.entity.EvaluateItemBean;
import com.welvivik.driverapp.modules.subscribe.entity.HelpPeopleLocation;
import com.welvivik.driverapp.modules.subscribe.entity.RateBean;
import com.welvivik.driverapp.modules.subscribe.entity.StationInfoBean;
import com.welvivik.driverapp.modules.subscribe.entity.SubscribeInfoBean;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonRequest;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper: callers supply a Context for RequestBuilder, and a callback that receives
 * the parsed response.
 */
public class SubscribeWebRequest {

    /**
     * 获取省份列表
     */
    public static void getProvince(Context context, CommonCallback<List<AddressBean>> callback) {
        // The anonymous subclass keeps the generic List<AddressBean> type at runtime, which a
        // class literal cannot do because of erasure. The callback gets it as the target type for
        // the response.
        TypeToken<List<AddressBean>> type = new TypeToken<List<AddressBean>>() {
        };
        // A null callback skips only the type setup. The request below is still built and
        // executed, with onSuccess(null).
        if (callback != null) {
            callback.setResponseType(type);
        }
        // getCitysById calls this same endpoint; here no parameter is attached, while that method
        // adds the province id.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/areaCondition").onSuccess(callback).excute();
    }


    /**
     * 城市列表查询
     */
    public static void getCitysById(Context context, String provinceId, CommonCallback<List<AddressBean>> callback) {
        TypeToken<List<AddressBean>> type = new TypeToken<List<AddressBean>>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // provinceId goes out under the key id with no empty check, so a null or empty id reaches
        // para unchanged, unlike the filtering in getServerStations.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/areaCondition").para("id", provinceId).onSuccess(callback).excute();
    }

    /**
     * 查询故障救援维修维保站列表，空参数不发送
     */
    public static void getServerStations(Context context, String page_number, String page_size,
                                         String page_total, String distance, String level, String sortType, String keyWord,
                                         String id, String yt, String positionType, String carId, String lat, String lon, String woType,
                                         ProgressDialogIndicator mProgressDialogIndicator, CommonCallback<String> callback) {
        // The station list is typed as a raw String, so the caller parses the body itself.
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Most arguments are turned into "" when null or empty; page_size, positionType and carId
        // are stored as given and may be null.
        Map<String, String> sortmap = new HashMap<String, String>();
        sortmap.put("page_number", TextUtils.isEmpty(page_number) ? "" : page_number);
        sortmap.put("page_size", page_size);
        sortmap.put("page_total", TextUtils.isEmpty(page_total) ? "" : page_total);
        sortmap.put("distance", TextUtils.isEmpty(distance) ? "" : distance);
        sortmap.put("level", TextUtils.isEmpty(level) ? "" : level);
        sortmap.put("sortType", TextUtils.isEmpty(sortType) ? "" : sortType);
        sortmap.put("keyWord", TextUtils.isEmpty(keyWord) ? "" : keyWord);
        sortmap.put("id", TextUtils.isEmpty(id) ? "" : id);
        sortmap.put("yt", TextUtils.isEmpty(yt) ? "" : yt);
        sortmap.put("positionType", positionType);
        sortmap.put("carId", carId);
        sortmap.put("lat", TextUtils.isEmpty(lat) ? "" : lat);
        sortmap.put("lon", TextUtils.isEmpty(lon) ? "" : lon);
        sortmap.put("woType", TextUtils.isEmpty(woType) ? "" : woType);
        // The builder is held in a variable because parameters are attached conditionally in the
        // loop before anything is executed.
        RequestBuilder rquest = RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/queryStation");
        // TextUtils.isEmpty is true for both null and "", so the normalized values and the raw
        // null ones end the same way: the key is not sent. For example keyWord = null, lat = ""
        // and page_size = "20" send only page_size among those three. HashMap iteration order is
        // unspecified, so parameters are attached in no fixed order.
        for (String key : sortmap.keySet()) {
            if (!TextUtils.isEmpty(sortmap.get(key))) {
                rquest.para(key, sortmap.get(key));
            }
        }
        // The progress indicator and callback are attached only after all parameters, then the
        // request runs.
        rquest.progress(mProgressDialogIndicator).onSuccess(callback).excute();
    }

    /**
     * 查询服务站详情
     */
    public static void getServerStationInfo(Context context, String stationId, ProgressDialogIndicator mProgressDialogIndicator,
                                            CommonCallback<StationInfoBean> callback) {
        TypeToken<StationInfoBean> type = new TypeToken<StationInfoBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // stationFlag is sent as the fixed value "1" next to the caller's station id; the response
        // is parsed into StationInfoBean.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/stationDetail")
                .para("stationFlag", "1").para("stationId", stationId)
                .progress(mProgressDialogIndicator).onSuccess(callback).excute();
    }

    /**
     * 获取我的预约列表
     */
    public static CommonRequest getMySubscribList(Context context, String woType,
                                                  ProgressDialogIndicator mProgressDialogIndicator,
                                                  CommonCallback<String> callback) {
        // The reservation list comes back as a raw String for the caller to parse.
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // woType is forwarded unchecked; the same key is also sent by getServerStations and
        // postNewSubscribe.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/myReservationList")
                .para("woType", woType)
                .progress(mProgressDialogIndicator).onSuccess(callback).excute();
        return null;
    }

    /**
     * Requests one page of a station's evaluations. stationId is sent under the key
     * serviceStationId together with page_number, and no progress indicator is attached, so
     * nothing is shown while it loads.
     */
    public static void getServerStationRate(Context context, String page_number, String stationId,
                                            CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/stationEvaluationList")
                .para("page_number", page_number)
                .para("serviceStationId", stationId)
                .onSuccess(callback).excute();
    }

    /**
     * 我的评价
     * RateBean
     */
    public static void getMyRate(Context context, String woCode,
                                 CommonCallback<RateBean> callback) {
        // Typed as RateBean, so the callback receives a parsed object for the given woCode rather
        // than the raw String used by getServerStationRate.
        TypeToken<RateBean> type = new TypeToken<RateBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/myEvaluation")
                .para("woCode", woCode)
                .onSuccess(callback).excute();
    }

    /**
     * 查询预约上的检测项或故障分类类型
     */
    public static void getAppointmentItemList(Context context, String itemType,
                                              ProgressDialogIndicator mProgressDialogIndicator,
                                              CommonCallback<AppointmentItemBean> callback) {
        TypeToken<AppointmentItemBean> type = new TypeToken<AppointmentItemBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // itemType is sent under the generic key type, and a progress indicator is shown while the
        // request runs.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/queryCommonParamList")
                .para("type", itemType)
                .progress(mProgressDialogIndicator)
                .onSuccess(callback).excute();
    }

    /**
     * 上传文件
     * UploadFileBean
     */
    public static void upLoadFile(Context context, File file,
                                  CommonCallback<UploadFileBean> callback) {

        // The upload response is parsed into UploadFileBean from the common event package.
        TypeToken<UploadFileBean> type = new TypeToken<UploadFileBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }

        // This is the only request in the class that carries a file part, sent under the form
        // field name file, and the only one set to useSynchronous.
        RequestBuilder.with(context)
                .URL("http://service.example:18080/fsm/fsevice/uploadFile")
                .useSynchronous()
                .file("file", file)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 发布新预约请求
     */
    public static void postNewSubscribe(Context context, String serviceStationId, String stationCode, String serviceStationAdd,
                                        String serviceStationName, String serviceStationLon, String serviceStationLat, String serviceStationTel,
                                        String driverRegT, String vinCode, String carNumber, String repairName, String repairTel,
                                        String reservationTime, String repairItemCode, String repairItemName, String maintainItemCode,
                                        String maintainItemName, String faultDescription, String enclosureUrl, String woType,
                                        CommonCallback<String> callback) {
        // The creation result is kept as a raw String.
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // All twenty string arguments are forwarded under their own names with no empty check, so
        // null or empty values reach para as they are. No progress indicator is attached, so any
        // feedback while it runs is up to the caller.
        RequestBuilder.with(context)
                .URL("http://service.example:18080/api/hongyan/tocapp/serviceReservation")
                .para("serviceStationId", serviceStationId)
                .para("stationCode", stationCode)
                .para("serviceStationAdd", serviceStationAdd)
                .para("serviceStationName", serviceStationName)
                .para("serviceStationLon", serviceStationLon)
                .para("serviceStationLat", serviceStationLat)
                .para("serviceStationTel", serviceStationTel)
                .para("driverRegT", driverRegT)
                .para("vinCode", vinCode)
                .para("carNumber", carNumber)
                .para("repairName", repairName)
                .para("repairTel", repairTel)
                .para("reservationTime", reservationTime)
                .para("repairItemCode", repairItemCode)
                .para("repairItemName", repairItemName)
                .para("maintainItemCode", maintainItemCode)
                .para("maintainItemName", maintainItemName)
                .para("faultDescription", faultDescription)
                .para("enclosureUrl", enclosureUrl)
                .para("woType", woType)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取我发布的预约的详情
     */
    public static void getSubscribeInfo(Context context, String woCode,
                                        ProgressDialogIndicator mProgressDialogIndicator,
                                        CommonCallback<SubscribeInfoBean> callback) {
        // Details are parsed into SubscribeInfoBean for the given woCode.
        TypeToken<SubscribeInfoBean> type = new TypeToken<SubscribeInfoBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/reservationDetails")
                .para("woCode", woCode)
                .progress(mProgressDialogIndicator).onSuccess(callback).excute();
    }

    /**
     * 取消预约
     */
    public static void cancelSubscribe(Context context, String woCode, String cancelReason,
                                       ProgressDialogIndicator progressDialogIndicator,
                                       CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Both the code and the free-text reason are sent while the progress indicator shows;
        // getCancelReason below sends only woCode.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/cancelReservation")
                .para("woCode", woCode)
                .para("cancelReason", cancelReason)
                .progress(progressDialogIndicator)
                .onSuccess(callback).excute();
    }

    /**
     * 取消原因
     */
    public static void getCancelReason(Context context, String woCode, CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Sends woCode alone and leaves the response as a String; it differs from getCloseReason
        // only in the endpoint.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/getCancleReason")
                .para("woCode", woCode)
                .onSuccess(callback).excute();
    }

    /**
     * 获取关闭原因
     */
    public static void getCloseReason(Context context, String woCode, CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Same shape as getCancelReason: woCode is the only parameter and the response stays a
        // String.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/getCloseReason")
                .para("woCode", woCode)
                .onSuccess(callback).excute();
    }

    /**
     * 新发布评价
     * <p>
     * woCode: 工单code,
     * starLevel:星级,
     * evaluationInfo:评价描述,
     * careState:是否关注
     */
    public static void addSubscribeRate(Context context, String woCode, String starLevel, String evaluationInfo,
                                        String careState, ProgressDialogIndicator progressDialogIndicator,
                                        CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // starLevel and careState are plain strings, and their values are not checked before they
        // are sent.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/serviceEvaluation")
                .para("woCode", woCode)
                .para("starLevel", starLevel)
                .para("evaluationInfo", evaluationInfo)
                .para("careState", careState)
                .progress(progressDialogIndicator)
                .onSuccess(callback).excute();
    }

    /**
     * 删除评价
     */
    public static void deltetSubscribeRate(Context context, String rateId,
                                           CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // The evaluation is identified by its own id, sent under the key id, not by the woCode
        // that addSubscribeRate uses.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/deleteMyEvaluation")
                .para("id", rateId)
                .onSuccess(callback).excute();
    }

    /**
     * 催单
     */
    public static void urgeSubscribe(Context context, String woCode,
                                     ProgressDialogIndicator progressDialogIndicator,
                                     CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // woCode is the only parameter, and the progress indicator shows while the request runs.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/urgeReservation")
                .para("woCode", woCode)
                .progress(progressDialogIndicator)
                .onSuccess(callback).excute();
    }

    /**
     * 确认订单 woCode  工单code
     */
    public static void confirmSubscribe(Context context, String woCode,
                                        CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // This endpoint sits under a different path prefix from the rest of the class; woCode is
        // still the only parameter.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/servicestation/wo/confirmWo")
                .para("woCode", woCode)
                .onSuccess(callback).excute();
    }

    // 获取救援人员位置
    public static void getHelpLocation(Context context, String woCode, ProgressDialogIndicator mProgressDialogIndicator,
                                       CommonCallback<HelpPeopleLocation> callback) {
        // Parsed into HelpPeopleLocation so the caller gets a typed position object.
        TypeToken<HelpPeopleLocation> type = new TypeToken<HelpPeopleLocation>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // The progress indicator is attached here, so repeated position polls would each show it.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/getRescuerPosition")
                .para("woCode", woCode).progress(mProgressDialogIndicator).onSuccess(callback).excute();
    }

    //获取车辆的位置信息
    public static void getCarPosition(Context context, CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // No parameter is attached, so no argument here identifies which vehicle is meant.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/getVehiclePosition")
                .onSuccess(callback).excute();
    }


    //获取评价项
    public static void getEvaluateReasons(Context context, CommonCallback<EvaluateItemBean> callback) {
        // Parsed into EvaluateItemBean.
        TypeToken<EvaluateItemBean> type = new TypeToken<EvaluateItemBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }

        // String.format appends a fixed query string to URLs.BASEDATA_URL. If the base already
        // contained a query, a second '?' would end up in the URL.
        String url = String.format("%s?code=A064&type=A", URLs.BASEDATA_URL);
        // This is the only call switched to useGetMethod. Its parameters are already in the URL
        // rather than added with para.
        RequestBuilder.with(context)
                .URL(url)
                .useGetMethod()
                .onSuccess(callback).excute();
    }

    //确认完工详情
    public static void confirmCompleteService(Context context, String woCode, String confirmStatus,
                                              CommonCallback<String> callback) {
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // confirmStatus is forwarded unchecked next to woCode, and the result is left as a raw
        // String.
        RequestBuilder.with(context).URL("http://service.example:18080/api/hongyan/tocapp/confirmCompleteService")
                .para("woCode", woCode)
                .para("confirmStatus", confirmStatus)
                .onSuccess(callback).excute();
    }

}
