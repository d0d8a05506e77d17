/*
 * Stand-in for the sdhs finance SDK's entry point (com.sdhs.sdk.finacesdk.net.NetWork), the third-party
 * ETC service, which is not served. The real SDK signs in with the app id/secret and the driver's
 * phone and then runs its own ETC screens; none of that can be had here, so this stand-in checks
 * what it is given and tells the driver that the ETC service is not available in this build.
 */
package com.sdhs.sdk.finacesdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public final class NetWork {
    public static final String MESSAGE_UNAVAILABLE = "ETC服务暂不可用";
    public static final String MESSAGE_NO_PHONE = "未获取到手机号，无法开通ETC服务";

    public enum ServiceType {
        DEBUG, RELEASE
    }

    private NetWork() {
    }

    public static void getToken(Context context, String appId, String appSecret, String phone, String channel,
                                int type, ServiceType serviceType) {
        Log.i("NetWork", "ETC getToken appId=" + appId + " channel=" + channel + " type=" + type + " " + serviceType);
        String message = TextUtils.isEmpty(phone) ? MESSAGE_NO_PHONE : MESSAGE_UNAVAILABLE;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
