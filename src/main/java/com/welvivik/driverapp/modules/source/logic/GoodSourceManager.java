/*
 * Keeps the goods push alert switch in step with the server. sync reads the server value, saves it
 * in LocalCache and then forwards the result to the caller, while the local getter returns the
 * last saved value without a request. setGoodSourcePushAlertEnable only sends the new value; the
 * local copy changes at the next sync.
 */
package com.welvivik.driverapp.modules.source.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.source.entity.PushAlertEnableBean;
import com.welvivik.driverapp.utils.LocalCache;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * 关注路线货源推送提醒开关：服务端为准，本地保存最近一次同步的值
 */
public class GoodSourceManager {
    /**
     * LocalCache key under which the last synced switch value is stored.
     */
    private static final String KEY_PUSH_ALERT_ENABLE = "goods_source_push_alert_enable";
    private static final String BASE_URL = "http://api.example:18080/api/vendor/goodsSource/";

    public static boolean getGoodSourcePushAlertEnableLocal() {
        // Defaults to true when no sync has stored a value yet.
        return new LocalCache(MyAppliation.getApplication()).getBoolean(KEY_PUSH_ALERT_ENABLE, true);
    }

    /**
     * 从服务端读取开关，先存到本地再回调
     */
    public static OkNetCall syncGoodSourcePushAlertEnable(Context context, final CommonCallback<PushAlertEnableBean> callback) {
        return RequestBuilder.with(context)
                .URL(BASE_URL + "getPushAlertEnable")
                .onSuccess(new CommonCallback<PushAlertEnableBean>(PushAlertEnableBean.class) {
                    @Override
                    public void onSuccess(PushAlertEnableBean bean, CommonMessage commonMessage, String allResponseString) {
                        if (bean != null) {
                            // A null body skips the save, but the caller is still told of success
                            // with null.
                            new LocalCache(MyAppliation.getApplication()).putBoolean(KEY_PUSH_ALERT_ENABLE, bean.enable);
                        }
                        callback.onSuccess(bean, commonMessage, allResponseString);
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        // Failures go straight to the caller, and its return value is handed back
                        // to the request layer.
                        return callback.onFailure(httpCode, exception, responseMessage, allResponseString);
                    }
                })
                .excute();
    }

    public static OkNetCall setGoodSourcePushAlertEnable(Context context, boolean enable, ProgressDialogIndicator dialog, CommonCallback<String> callback) {
        // The response type is set on the caller's callback before it is passed to the builder.
        callback.setResponseType(new TypeToken<String>() {
        });
        return RequestBuilder.with(context)
                .URL(BASE_URL + "setPushAlertEnable")
                .para("enable", String.valueOf(enable))
                .progress(dialog)
                .onSuccess(callback)
                .excute();
    }
}
