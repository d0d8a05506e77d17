/*
 * Turns a page's share request into a WeChat web-page message and sends it through the WeChat SDK.
 * It then reports to the page whether the SDK accepted the request.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.hybrid.XJsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action "share" {title, content, url, shareType}: shares the link to WeChat (shareType 1: moments, else a chat).
 * Without WeChat on the phone the user is told so and the page gets a failure.
 */
public class WeChatShareActionHandler extends SimpleActionHandler {

    /**
     * The same id is passed to createWXAPI and to registerApp; the two must match.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public WeChatShareActionHandler(NewWebviewFragment fragment) {
        super("share", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        // Null params become an empty object. The reads below then give empty strings and
        // shareType 0, so the link goes to a chat rather than moments.
        JSONObject p = params == null ? new JSONObject() : params;
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WECHAT_APP_ID);
        // This is checked before registerApp, so nothing is registered or built when WeChat is
        // absent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(getActivity(), "未安装微信，无法分享", Toast.LENGTH_SHORT).show();
            if (callBack != null) callBack.failure(-1, "未安装微信");
            return;
        }
        api.registerApp(WECHAT_APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = p.optString("url");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = p.optString("title");
        message.description = p.optString("content");
        // The thumbnail is always the launcher icon, whatever the page sends.
        message.setThumbImage(BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Adding the current time in milliseconds keeps the transaction ids of successive shares
        // distinct.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = p.optInt("shareType") == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Success with status 0 is reported as soon as sendReq returns true. It tells the page
        // that the request was handed over, not that the user finished sharing.
        boolean sent = api.sendReq(req);
        if (callBack != null) {
            if (sent) {
                try {
                    callBack.success(new JSONObject().put("status", 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                callBack.failure(-1, "分享失败");
            }
        }
    }
}
