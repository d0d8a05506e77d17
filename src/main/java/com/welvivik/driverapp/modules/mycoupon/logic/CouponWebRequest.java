/*
 * Builds and sends every coupon-module HTTP request: WeChat pay parameters, coupon count, list and
 * detail, recommended and listed stations, cities, and consumption history and result. Each method
 * first registers the expected response type on the callback with a Gson TypeToken, then chains
 * URL, parameters, an optional progress indicator and the callback on RequestBuilder and calls
 * excute. Most methods return silently when no user is logged in. Three do not:
 * getRecommendStation, getConsumeListHistory and getConsumeResult. The class keeps no state, and
 * every result or failure reaches the caller only through its CommonCallback.
 */
package com.welvivik.driverapp.modules.mycoupon.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.mycoupon.entity.ConsumeHistoryListBean;
import com.welvivik.driverapp.modules.mycoupon.entity.ConsumeResultBean;
import com.welvivik.driverapp.modules.mycoupon.entity.CouponInfoBean;
import com.welvivik.driverapp.modules.mycoupon.entity.StationBean;
import com.welvivik.driverapp.modules.trafficpay.bean.WXPay;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Stateless static helpers; the caller's CommonCallback carries the response, so each call needs a
 * callback whose generic type matches the TypeToken set here.
 */
public class CouponWebRequest {
    /**
     * 获取微信支付
     * @param context
     * @param channel
     * @param spbill_create_ip
     * @param order_no
     * @param total_fee
     * @param body
     * @param callback
     */
    public static void getWXPay(Context context,
                                String channel,
                                String spbill_create_ip,
                                String order_no,
                                String total_fee,
                                String body,
                                CommonCallback<WXPay> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            // Without a logged-in user the method returns before any request is sent, so the
            // callback is never invoked and a caller waiting on it gets no signal.
            return;
        }

        // An anonymous TypeToken subclass keeps the full generic type at runtime despite erasure,
        // so the callback can deserialize the body into WXPay.
        TypeToken<WXPay> type = new TypeToken<WXPay>() {
        };
        // A null callback skips the type registration, but the request below is still built and
        // sent.
        if (callback != null) {
            callback.setResponseType(type);
        }
        // All five payment fields go out exactly as given, so total_fee must already be the string
        // format the server expects.
        RequestBuilder.with(context)
                .URL(URLs.GET_PAY_WEIXIN)
                .para("channel", channel)
                .para("spbill_create_ip", spbill_create_ip)
                .para("order_no", order_no)
                .para("total_fee", total_fee)
                .para("body", body)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取优惠券列表Count
     *
     * @param context
     * @param callback
     */
    public static void getCouponCount(Context context,
                                      CommonCallback<String> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            // Same login guard: a logged-out call sends nothing and never reaches the callback.
            return;
        }

        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // The user id is read after the login check above, which is what keeps
        // getCurrentUserBaseInfo from being null at this point.
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETCOUNT)
                .para("userId", UserInfoManager.getCurrentUserBaseInfo().getUserId())
                .para("type", "2")
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取优惠券列表
     *
     * @param context
     * @param page_number  页数
     * @param status       状态
     * @param callback
     */
    public static void getCouponList(Context context,
                                     String page_number,
                                     String status,
                                     ProgressDialogIndicator mProgressDialogIndicator,
                                     CommonCallback<String> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            // The logged-out early return also skips the progress indicator, so no dialog appears.
            return;
        }

        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Pages are fixed at 20 items, sent as the string "20", and page_number is passed through
        // unchecked. The indicator goes to the builder along with the other options.
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETCOUPONLIST)
                .para("page_number", page_number)
                .para("status", status)
                .para("type", "2")
                .para("page_size", "20")
                .para("userId", UserInfoManager.getCurrentUserBaseInfo().getUserId())
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取优惠券信息
     * @param context
     * @param couponId
     * @param callback
     */
    public static void getCouponInfo(Context context,
                                     String couponId,
                                     ProgressDialogIndicator mProgressDialogIndicator,
                                     CommonCallback<CouponInfoBean> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            // Logged-out calls end here, before the progress indicator is touched.
            return;
        }

        TypeToken<CouponInfoBean> type = new TypeToken<CouponInfoBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // Sends the coupon id together with the current user's id, so a detail is requested for
        // that user only.
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETCOUPONINFO)
                .para("type", "2")
                .para("couponId", couponId)
                .para("userId", UserInfoManager.getCurrentUserBaseInfo().getUserId())
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取推荐站点
     *
     * @param context
     * @param lon
     * @param lat
     * @param activityId
     * @param callback
     */
    public static void getRecommendStation(Context context,
                                           String lon,
                                           String lat,
                                           String activityId,
                                           CommonCallback<StationBean> callback
    ) {

        // No login guard, so stations can be recommended before sign-in; only location and
        // activity id are sent, with no user id.
        TypeToken<StationBean> type = new TypeToken<StationBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETRECOMMEND)
                .para("lon", lon)
                .para("lat", lat)
                .para("activityId", activityId)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取消费历史记录列表
     *
     * @param context
     * @param page_number
     * @param activityId
     * @param vin
     * @param callback
     */
    public static void getConsumeListHistory(Context context,
                                             int page_number,
                                             String activityId,
                                             String vin,
                                             ProgressDialogIndicator mProgressDialogIndicator,
                                             CommonCallback<ConsumeHistoryListBean> callback
    ) {
        // No login guard and no user id: history is looked up by activity id and vin. page_number
        // is an int here, unlike the String used by getCouponList.
        TypeToken<ConsumeHistoryListBean> type = new TypeToken<ConsumeHistoryListBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETRECORDLIST)
                .para("type", "2")
                .para("page_number", page_number)
                .para("activityId", activityId)
                .progress(mProgressDialogIndicator)
                .para("vin", vin)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取消费结果
     *
     * @param context
     * @param recordId
     * @param mProgressDialogIndicator
     * @param callback
     */
    public static void getConsumeResult(Context context,
                                        String recordId,
                                        ProgressDialogIndicator mProgressDialogIndicator,
                                        CommonCallback<ConsumeResultBean> callback
    ) {
        // No login guard; the record is looked up by recordId alone.
        TypeToken<ConsumeResultBean> type = new TypeToken<ConsumeResultBean>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETRECORDDETAIL)
                .para("recordId", recordId)
                .progress(mProgressDialogIndicator)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取城市码
     *
     * @param lon
     * @param lat
     * @param callback
     */
    public static void getCityByLocation(Context context,
                                         double lon,
                                         double lat,
                                         CommonCallback<String> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        // Coordinates are converted with String.valueOf, so 116.397 becomes "116.397", while a
        // value below 0.001 such as 0.00001 is sent in scientific form as "1.0E-5".
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETCITYIDBYLOCATION)
                .para("lon", String.valueOf(lon))
                .para("lat", String.valueOf(lat))
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取站点列表
     *
     * @param context
     * @param page_number
     * @param activityId
     * @param regionCode
     * @param mProgressDialogIndicator
     * @param callback
     */
    public static void getStationsByCityId(Context context,
                                           int page_number,
                                           String activityId,
                                           String regionCode,
                                           ProgressDialogIndicator mProgressDialogIndicator,
                                           CommonCallback<String> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        // The parsed result is a String, so the caller must parse the station list itself.
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // page_size is the int 20 here but the string "20" in getCouponList, so the two calls
        // reach different para overloads.
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETPROVIDERLIST)
                .progress(mProgressDialogIndicator)
                .para("page_number", page_number)
                .para("page_size", 20)
                .para("activityId", activityId)
                .para("regionCode", regionCode)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 获取城市列表
     *
     * @param context
     * @param activityId
     * @param code
     * @param mProgressDialogIndicator
     * @param callback
     */
    public static void getCityList(Context context,
                                   String activityId,
                                   String code,
                                   ProgressDialogIndicator mProgressDialogIndicator,
                                   CommonCallback<String> callback
    ) {
        // 只有登录后，才可以请求
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }

        // The raw String response is handed to the caller, who must parse the city list.
        TypeToken<String> type = new TypeToken<String>() {
        };
        if (callback != null) {
            callback.setResponseType(type);
        }
        // The region code goes out under the key "code"; getStationsByCityId sends its code under
        // "regionCode".
        RequestBuilder.with(context)
                .URL(URLs.COUPON_GETCITY)
                .progress(mProgressDialogIndicator)
                .para("activityId", activityId)
                .para("code", code)
                .onSuccess(callback)
                .excute();
    }
}
