/*
 * Handles "logout" from the page as a forced sign-out. It posts an alert event telling the user
 * the account was signed in on another device. It then logs the user out through UserInfoManager
 * and ends the analytics user profile.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.modules.common.event.DefalutHttpExceptionAlert;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.hybrid.XJsCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LogoutActionHandler extends SimpleActionHandler {


    public LogoutActionHandler(NewWebviewFragment fragment) {
        super("logout", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        EventBusManager.post(new DefalutHttpExceptionAlert("您的账号已在其它设备登录，如非本人操作，请修改密码！"));

        UserInfoManager.logout(getActivity());
        // Params and callback are unused, so the page gets no reply to this action.
        MobclickAgent.onProfileSignOff(); //友盟登出
    }
}
