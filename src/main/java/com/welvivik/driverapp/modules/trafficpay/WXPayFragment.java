/*
 * Loads a web page whose address comes from the "url" argument and lets that page's script start a
 * WeChat payment through a "payResult" bridge action. onCreate reads the URL and creates and
 * registers the WeChat API client. onInitData checks for a signed-in user before loading the page.
 * onConfigMobildAgentObject adds the payment handler to the JS bridge. The handler copies the
 * payment fields into a PayReq, sends it on the UI thread and reports whether the send succeeded
 * back to the page.
 */
package com.welvivik.driverapp.modules.trafficpay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.BaseActionHandler;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XJsCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayFragment extends WebviewFragment {
    private static final String TAG = "TrafficPayFragment";

    private String url;
    /**
     * Created only when the "url" argument is present and stays null otherwise. The payment
     * handler below uses it.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("url")) {
            url = getArguments().getString("url");
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        } else {
            // The fragment stays open here, and url keeps its null value.
            alert("数据异常");
        }

    }

    @Override
    protected void onInitData(Bundle bundle) {
        UserBean userBean = UserInfoManager.getCurrentUserDetailInfo();
        if (userBean == null) {
            alert("用户信息异常");
            getActivity().finish();
            return;
        }
        // Loads the URL captured in onCreate. The bundle parameter is not used.
        loadURL(url);
    }

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {

        // Extends the agent that the base class configures instead of replacing it, so the base
        // handlers remain and "payResult" is added.
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        simpleInjectJsMobileAgent.addActionHandler(new AddPayResult());
        return simpleInjectJsMobileAgent;
    }

    class AddPayResult extends BaseActionHandler {

        public AddPayResult() {
            // Action name the page script must call to reach this handler.
            super("payResult");
        }

        @Override
        protected void handlAction(@NonNull String action, @Nullable final JSONObject params, @Nullable final XJsCallback callBack, @NonNull String parasString) {
            // Building and sending the request and replying to the page all happen inside this
            // posted runnable.
            runOnUI (new Runnable() {
                @Override
                public void run() {
                    try {
                        // Expects an "arguments" object holding appid, partnerId, prepayId,
                        // packageValue, nonceStr, timeStamp and sign. Any missing key throws a
                        // JSONException, which is caught below.
                        JSONObject parameter = params.getJSONObject("arguments");
                        PayReq req = new PayReq();
                        req.appId = parameter.getString("appid");
                        req.partnerId = parameter.getString("partnerId");
                        req.prepayId = parameter.getString("prepayId");
                        req.packageValue = parameter.getString("packageValue");
                        req.nonceStr = parameter.getString("nonceStr");
                        req.timeStamp = parameter.getString("timeStamp");
                        req.sign = parameter.getString("sign");
                        LogUtil.d(TAG, "appId::" + req.appId);
                        LogUtil.d(TAG, "partnerId::" + req.partnerId);
                        LogUtil.d(TAG, "prepayId::" + req.prepayId);
                        LogUtil.d(TAG, "packageValue::" + req.packageValue);
                        LogUtil.d(TAG, "nonceStr::" + req.nonceStr);
                        LogUtil.d(TAG, "timeStamp::" + req.timeStamp);
                        LogUtil.d(TAG, "sign::" + req.sign);
                        boolean sent = wxApi.sendReq(req);
                        JSONObject object = new JSONObject();
                        // Status 0 means sendReq accepted the request and -1 means it did not.
                        // Neither value reports the result of the payment itself.
                        if (sent) {
                            object.put("status", 0);
                        } else {
                            object.put("status", -1);
                        }
                        callBack.success(object);
                    } catch (JSONException e) {
                        // Only JSONException is caught. In that case the page receives no
                        // callback.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
