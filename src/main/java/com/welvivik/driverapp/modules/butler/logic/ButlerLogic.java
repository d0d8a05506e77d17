/*
 * Builds the requests behind the maintenance reminder screens: fetch all items, fetch one
 * reminder, list the user's reminders, and save a new one. Each method first sets the callback's
 * parse type through a TypeToken. It then sends one request to the shared host plus a path, using
 * the given progress dialog. The three reads call useGetMethod and saveMaintenance does not. The
 * list and save calls add the current user's id, and they return without sending anything when no
 * user info is present, so their callbacks never fire in that case.
 */
package com.welvivik.driverapp.modules.butler.logic;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.welvivik.driverapp.modules.butler.bean.AddBean;
import com.welvivik.driverapp.modules.butler.bean.MaintainListBean;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.RequestBuilder;

import java.util.List;

/**
 * 行车管家：自定义保养提醒的请求
 */
public class ButlerLogic {
    private static final String BUTLER_HOST = "http://api.example:18080/api/butler";

    /**
     * 全部保养项目
     */
    public static void getMaintenanceDetail_MaintainList_All(Context context,
                                                             ProgressDialogIndicator progress,
                                                             CommonCallback<AddBean> callback) {
        callback.setResponseType(new TypeToken<AddBean>() {
        });
        // Sent as GET with no parameters; the answer is parsed into AddBean.
        RequestBuilder.with(context)
                .URL(BUTLER_HOST + "/maintainItemList")
                .useGetMethod()
                .progress(progress)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 一条提醒的保养项目
     */
    public static void getMaintenanceDetail_MaintainList(Context context,
                                                         String maintainId,
                                                         ProgressDialogIndicator progress,
                                                         CommonCallback<MaintainListBean> callback) {
        // The answer is parsed into one MaintainListBean, holding the reminder's fields and its
        // item list together.
        callback.setResponseType(new TypeToken<MaintainListBean>() {
        });
        RequestBuilder.with(context)
                .URL(BUTLER_HOST + "/maintainDetail")
                .para("maintainId", maintainId)
                .useGetMethod()
                .progress(progress)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 我的保养提醒
     */
    public static void getMaintenanceList(Context context,
                                          ProgressDialogIndicator progress,
                                          CommonCallback<List<MaintainListBean>> callback) {
        // Checked first because the user id is read from this same object below; skipping the
        // request avoids a NullPointerException there.
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        // The full generic type List<MaintainListBean> is captured, so Gson builds
        // MaintainListBean elements rather than generic maps.
        callback.setResponseType(new TypeToken<List<MaintainListBean>>() {
        });
        RequestBuilder.with(context)
                .URL(BUTLER_HOST + "/maintainList")
                .para("userId", UserInfoManager.getCurrentUserBaseInfo().getUserId())
                .useGetMethod()
                .progress(progress)
                .onSuccess(callback)
                .excute();
    }

    /**
     * 保存保养提醒
     *
     * @param maintainItemIds 保养项目id，逗号分隔
     */
    public static void saveMaintenance(Context context,
                                       String carId,
                                       String carCode,
                                       String remindDate,
                                       String remindMileage,
                                       String remark,
                                       String maintainItemIds,
                                       ProgressDialogIndicator progress,
                                       CommonCallback<String> callback) {
        // Same guard as the list request: no user info means no request and no callback.
        if (UserInfoManager.getCurrentUserBaseInfo() == null) {
            return;
        }
        callback.setResponseType(new TypeToken<String>() {
        });
        // Every field goes out as passed, including the empty mileage or remark strings
        // AddCustomActivity may send.
        RequestBuilder.with(context)
                .URL(BUTLER_HOST + "/saveMaintain")
                .para("userId", UserInfoManager.getCurrentUserBaseInfo().getUserId())
                .para("carId", carId)
                .para("carCode", carCode)
                .para("remindDate", remindDate)
                .para("remindMileage", remindMileage)
                .para("remark", remark)
                .para("maintainItemIds", maintainItemIds)
                .progress(progress)
                .onSuccess(callback)
                .excute();
    }
}
