/*
 * Sends the driver verification requests: profile status, profile submission, and the status and
 * verification for one goods-source platform chosen by dataSourcesCode. Every method runs the same
 * steps in the same order. It first sets the parse type on the caller's callback, then builds one
 * request from the shared base URL plus an endpoint name. It then attaches the optional progress
 * dialog and the callback, and sends it. Nothing is returned; results arrive only through the
 * callback.
 */
package com.welvivik.driverapp.modules.authentication.logic;

import android.content.Context;

import com.welvivik.driverapp.modules.authentication.beans.CommenAuthBean;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * 司机资料认证与货源平台认证请求
 */
public class AuthLogic {
    private static final String BASE_URL = "http://api.example:18080/api/vendor/auth/";

    //资料认证状态
    public static void hasAuth(Context context, ProgressDialogIndicator dialog, CommonCallback<CommenAuthBean> callback) {
        // The anonymous TypeToken subclass keeps the generic type at run time, so the answer can
        // be parsed into a CommenAuthBean; it is set before the request is sent.
        callback.setResponseType(new TypeToken<CommenAuthBean>() {
        });
        RequestBuilder.with(context)
                .URL(BASE_URL + "queryAuthStatus")
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //提交资料认证
    public static void submitCommonAuth(Context context, String realName, String idCardNo, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        callback.setResponseType(new TypeToken<String>() {
        });
        // Name and ID card number are sent as parameters exactly as passed; nothing is checked
        // here, so callers must validate them first.
        RequestBuilder.with(context)
                .URL(BASE_URL + "submitCommonAuth")
                .para("realName", realName)
                .para("idCardNo", idCardNo)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //货源平台(dataSourcesCode 1:路径 2:货车帮)认证状态
    public static void isUserAuthComplete(Context context, int dataSourcesCode, ProgressDialogIndicator dialog, CommonCallback<GoodsSourceAuthStatus> callback) {
        callback.setResponseType(new TypeToken<GoodsSourceAuthStatus>() {
        });
        // Only the platform code is sent; the answer is parsed into GoodsSourceAuthStatus, whose
        // isAuthSuccess reports the result for that one platform.
        RequestBuilder.with(context)
                .URL(BASE_URL + "queryGoodsSourceAuth")
                .para("dataSourcesCode", dataSourcesCode)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //向货源平台认证
    public static void goodsSourceAuth(Context context, int dataSourcesCode, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        callback.setResponseType(new TypeToken<String>() {
        });
        RequestBuilder.with(context)
                .URL(BASE_URL + "goodsSourceAuth")
                .para("dataSourcesCode", dataSourcesCode)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }
}
