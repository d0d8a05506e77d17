/*
 * Hosts a bundled local HTML message page in the titled WebView fragment and loads it with the
 * current user's token as a query parameter. Page navigation requests become native activity
 * launches, chosen by message code. When the fragment is shown or hidden, it posts
 * UnreadMessageEvent with true or false on the event bus. Showing it also reloads the page URL,
 * while onResume and ReloadMessageEvent reload the web view. Bus registration happens in
 * onInitData and is undone in onDestroy, and page requests for the error view show the fragment's
 * error view.
 */
package com.welvivik.driverapp.modules.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvivik.driverapp.modules.cars.FlagRouteActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.MyCarDetailActivity;
import com.welvivik.driverapp.modules.common.WebviewActivity;
import com.welvivik.driverapp.modules.common.WebviewFragment_titlebar;
import com.welvivik.driverapp.modules.common.event.ReloadMessageEvent;
import com.welvivik.driverapp.modules.common.event.UnreadMessageEvent;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.fault.FaultActivity;
import com.welvivik.driverapp.modules.maintain.MaintainActivity;
import com.welvivik.driverapp.modules.message.entity.MessageCode;
import com.welvivik.driverapp.modules.mycoupon.CouponConsumeHistoryActivity;
import com.welvivik.driverapp.modules.mycoupon.MyCouponActivity;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeInfoActivity;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.actionhandler.GoPageActionHandler;
import com.welvivik.hybrid.actionhandler.ShowErrorViewActionHandler;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MessageFragment_h5 extends WebviewFragment_titlebar {

    private String url;
    /**
     * Logs the body on success. On failure it logs and returns whatever the base CommonCallback's
     * onFailure returns.
     */
    CommonCallback<String> commonCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
            LogUtil.i("MessageFragment", messsageBodyObject);
        }

        @Override
        public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
            LogUtil.i("MessageFragment", "onFailure");
            return super.onFailure(httpCode, exception, responseMessage, allResponseString);
        }
    };
    /**
     * Asset page URL, to which "?token=<token>" is appended with String.format. A null token would
     * be written as the text "null".
     */
    private String URL_MESSAGESETTING = "file:///android_asset/www/hys-message/index.html";

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current URL, token included, each time the fragment resumes.
        getWebView().reload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The unread flag follows visibility: false when hidden, true when shown.
            EventBusManager.post(new UnreadMessageEvent(false));
        } else {
            EventBusManager.post(new UnreadMessageEvent(true));
            if (UserInfoManager.getCurrentUserBaseInfo() != null && UserInfoManager.getCurrentUserBaseInfo() != null) {
                String token = UserInfoManager.getCurrentUserBaseInfo().getToken();

                url = String.format("%s?token=%s", URL_MESSAGESETTING, token);
                // Deferred by 100 ms on the web view's queue. The runnable reads the url field
                // when it runs, so if two loads are queued, both load the most recent value.
                getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWebView().loadUrl(url);
                    }
                }, 100);

                // Logs only the base URL, without the token.
                LogUtil.i("MessageMainFragment_h5", "url : " + URL_MESSAGESETTING);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadMessageEvent event) {
        // Delivered on the main thread, which the WebView calls require.
        getWebView().reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onInitData.
        EventBusManager.unregister(this);
    }

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        // The base agent is kept, and only the error-view and page-navigation handlers are
        // replaced.
        simpleInjectJsMobileAgent.setShowErrorViewActionHandler(new ShowErrorViewActionHandlerImpl());
        // Page navigation requests from the web page are routed to goPageActionHandler.
        simpleInjectJsMobileAgent.setGoPageActionHandler(goPageActionHandler);
        return simpleInjectJsMobileAgent;
    }

    @Override
    protected void onInitData(Bundle arguments) {
        // Registers here rather than in onCreate, so ReloadMessageEvent is received only after
        // initial data setup has begun.
        EventBusManager.register(this);
        LogUtil.i("MessageFragment_h5", "onInitData");
        if (UserInfoManager.getCurrentUserBaseInfo() != null) {
            String token = UserInfoManager.getCurrentUserBaseInfo().getToken();

            url = String.format("%s?token=%s", URL_MESSAGESETTING, token);
            getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWebView().loadUrl(url);
                }
            }, 100);
            // The unread flag is posted only when user info exists, alongside the first page load.
            EventBusManager.post(new UnreadMessageEvent(true));
        }
    }

    /**
     * Ignores the page argument and acts only on params. A non-numeric messageCode or malformed
     * messageExtra throws, and the catch-all below prints it, so no page opens. Codes that need
     * ids from the extra open nothing when a key is missing.
     */
    private GoPageActionHandler goPageActionHandler = new GoPageActionHandler() {

        @Override
        public void onGoPage(String page, HashMap<String, String> params) {
            if (params != null) {
                String messageExtra = params.get("messageExtra");
                String messageCode = params.get("messageCode");
                try {
                    if (!TextUtils.isEmpty(messageCode)) {
                        JSONObject jsonObject = null;

                        // The literal text "null" is treated the same as a missing extra, so it
                        // never reaches the JSON parser.
                        if (!TextUtils.isEmpty(messageExtra) && !messageExtra.equals("null")) {
                            jsonObject = new JSONObject(messageExtra);
                        }
                        Intent intent = null;
                        // For example, "12" gives 12, while "abc" throws NumberFormatException,
                        // which is caught below.
                        int msgCode = Integer.parseInt(messageCode);
                        //车辆绑定提醒
                        if (msgCode == MessageCode.PUSH_MESSAGE_CODE_CAR_LIST) {
                            intent = new Intent(getActivity(), MyCarActivity.class);
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_CAR_DETAILS) {
                            if (jsonObject != null && jsonObject.has("carId") && jsonObject.has("teamId")) {
                                String carId = jsonObject.getString("carId");
                                String teamId = jsonObject.getString("teamId");
                                intent = new Intent(getActivity(), MyCarDetailActivity.class);
                                intent.putExtra("carId", carId);
                                intent.putExtra("teamId", teamId);
                            }
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_ROUTE_DETAILS) { //围栏
                            if (jsonObject != null && jsonObject.has("routeId")) {
                                String routeId = jsonObject.getString("routeId");
                                intent = new Intent(getActivity(), FlagRouteActivity.class);
                                intent.putExtra("route_id", routeId);
                            }
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_RECOMMEND_DETAILS) {
                            intent = new Intent(getActivity(), RecommendActivity.class);
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_SET) {
                            // no page opens for this code
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_ORDER_DETAILS) { //服务预约
                            if (jsonObject != null && jsonObject.has("woCode")) {
                                String woCode = jsonObject.getString("woCode");
                                intent = new Intent(getActivity(), MySubscribeInfoActivity.class);
                                intent.putExtra("woCode", woCode);
                            }
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_FAULT_DIAGNOSIS_PAGE) {
                            intent = new Intent(getActivity(), FaultActivity.class);
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_COUPON_LIST_PAGE) {
                            intent = new Intent(getActivity(), MyCouponActivity.class);
                        } else if (msgCode == MessageCode.PUSH_MESSAGE_CODE_CONSUMPTION_RECORD_LIST_PAGE) {
                            if (jsonObject != null && jsonObject.has("activityId") && jsonObject.has("vinCode")) {
                                intent = new Intent(getActivity(), CouponConsumeHistoryActivity.class);
                                intent.putExtra("activityId", jsonObject.getString("activityId"));
                                // The JSON key vinCode is passed to the screen under the extra
                                // name "vin".
                                intent.putExtra("vin", jsonObject.getString("vinCode"));
                            }
                        } else if (msgCode == MessageCode.USH_MESSAGE_CODE_CAR_RECORD_MAINTAIN_PAGE) { //保养建议
                            intent = new Intent(getActivity(), MaintainActivity.class);
                        } else if (jsonObject != null && jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.getString("url"))) { //服务消息推送
                            intent = new Intent(getActivity(), WebviewActivity.class);
                            String url = jsonObject.getString("url");
                            String title = params.get("messageTitle");
                            intent.putExtra("url", url);
                            intent.putExtra("title", title);
                        }
                        LogUtil.i("messageMainFragment", "messageCode : " + msgCode);
                        // A null intent means no branch produced a page, so nothing opens.
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected boolean isNotifyBackKeyDownToJs() {
        // Answers false to the base class's check about sending back-key presses to the page's
        // script.
        return false;
    }

    private class ShowErrorViewActionHandlerImpl implements ShowErrorViewActionHandler {
        @Override
        public void onActionShowErrorView(String errCode, String errMessage) {
            // Any error code and message from the page lead to the same error view, and both
            // values are ignored.
            showErrorView();
        }
    }

}
