/*
 * Static wrappers for the goods source endpoints, all under one base URL: paged goods queries by
 * address or by followed route, the detail page address, the followed route list, adding and
 * deleting routes, and the vehicle type and length lists. Each method sets the callback's response
 * type, builds the request with RequestBuilder, attaches the progress indicator and the callback,
 * and starts it. queryGoods, queryGoodsByLine and getFollowLineList return the OkNetCall so
 * callers can cancel it; the others return nothing.
 */
package com.welvivik.driverapp.modules.source.logic;

import android.content.Context;

import com.welvivik.driverapp.modules.source.entity.CarLengthBundle;
import com.welvivik.driverapp.modules.source.entity.CarTypeBundle;
import com.welvivik.driverapp.modules.source.entity.SourceListBundle;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 货源相关请求
 */
public class GoodsSourceWebRequest {
    private static final String BASE_URL = "http://api.example:18080/api/vendor/goodsSource/";
    /**
     * Rows per page for both paged queries; the find tab counts page numbers from 1.
     */
    public static final int PAGE_SIZE = 10;

    //找货：按出发地、目的地、车型、车长查询货源
    public static OkNetCall queryGoods(Context context, int page_number, String startAddressName, String endAddressName, String carModel, String carLength, ProgressDialogIndicator dialog, CommonCallback<SourceListBundle> callback) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime for Gson, so
        // nested lists are parsed into their item classes.
        callback.setResponseType(new TypeToken<SourceListBundle>() {
        });
        return RequestBuilder.with(context)
                .URL(BASE_URL + "queryGoods")
                .para("page_number", String.valueOf(page_number))
                .para("page_size", String.valueOf(PAGE_SIZE))
                .para("startAddressName", startAddressName)
                .para("endAddressName", endAddressName)
                .para("carModel", carModel)
                .para("carLength", carLength)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //关注路线上的货源
    public static OkNetCall queryGoodsByLine(Context context, int page_number, String lineId, ProgressDialogIndicator dialog, CommonCallback<SourceListBundle> callback) {
        // Same paging as queryGoods, but filtered by the id of a followed route instead of by
        // addresses.
        callback.setResponseType(new TypeToken<SourceListBundle>() {
        });
        return RequestBuilder.with(context)
                .URL(BASE_URL + "queryGoodsByLine")
                .para("page_number", String.valueOf(page_number))
                .para("page_size", String.valueOf(PAGE_SIZE))
                .para("lineId", lineId)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //货源详情页地址，返回 {"url":...}
    public static void getGoodsSourceDetail(Context context, String goodsSourceId, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        // Read as a raw String, so the caller has to pull the url field out of the JSON itself.
        callback.setResponseType(new TypeToken<String>() {
        });
        // No handle is returned, so the caller cannot cancel this request.
        RequestBuilder.with(context)
                .URL(BASE_URL + "getGoodsSourceDetail")
                .para("goodsSourceId", goodsSourceId)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    public static OkNetCall getFollowLineList(Context context, ProgressDialogIndicator dialog, CommonCallback<List<FollowLine>> callback) {
        // Keeps List<FollowLine> at runtime so Gson builds FollowLine items rather than generic
        // maps.
        callback.setResponseType(new TypeToken<List<FollowLine>>() {
        });
        return RequestBuilder.with(context)
                .URL(BASE_URL + "getFollowLineList")
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    public static void addFollowLine(Context context, String startAddressName, String endAddressName, String carModel, String carLength, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        callback.setResponseType(new TypeToken<String>() {
        });
        // Uses the same convention as queryGoods: the type name and the length id, either of which
        // may be null.
        RequestBuilder.with(context)
                .URL(BASE_URL + "addFollowLine")
                .para("startAddressName", startAddressName)
                .para("endAddressName", endAddressName)
                .para("carModel", carModel)
                .para("carLength", carLength)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    //ids以逗号分隔
    public static void deleteFollowLine(Context context, String ids, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        callback.setResponseType(new TypeToken<String>() {
        });
        // ids must already be joined, for example 5,9 as built by the delete screen.
        RequestBuilder.with(context)
                .URL(BASE_URL + "deleteFollowLine")
                .para("ids", ids)
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    public static void getCarTypeList(Context context, ProgressDialogIndicator dialog, CommonCallback<CarTypeBundle> callback) {
        callback.setResponseType(new TypeToken<CarTypeBundle>() {
        });
        // Loads the whole vehicle type list in one request, with no paging.
        RequestBuilder.with(context)
                .URL(BASE_URL + "getCarTypeList")
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }

    public static void getCarLengthList(Context context, ProgressDialogIndicator dialog, CommonCallback<CarLengthBundle> callback) {
        callback.setResponseType(new TypeToken<CarLengthBundle>() {
        });
        // Loads the whole vehicle length list in one request, with no paging.
        RequestBuilder.with(context)
                .URL(BASE_URL + "getCarLengthList")
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }
}
