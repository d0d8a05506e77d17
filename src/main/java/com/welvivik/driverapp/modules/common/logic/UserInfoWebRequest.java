/*
 * Sends the two user requests that carry the login token: fetching the user's details and logging
 * out. Both post a JSON body holding only the token. The fetch reads the token from
 * UserInfoManager and reports to its own two-method callback. On success it saves the details
 * before posting UserInfoChangedEvent and calling back. Logout takes the token as an argument and
 * hands the caller's callback to the request.
 */
package com.welvivik.driverapp.modules.common.logic;

import android.content.Context;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.event.UserInfoChangedEvent;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.JsonBodyBuilder;
import com.welvivik.oknet2.RequestBuilder;

public class UserInfoWebRequest {
    /**
     * Each path of the fetch calls exactly one of these, with the saved bean or a message that can
     * be shown to the user.
     */
    public interface OnGetUserInfoCallback {
        void onSuccess(UserBean userBean);

        void onFailure(String err);
    }

    private UserInfoWebRequest() {
    }

    /**
     * 下载当前用户的详细信息，保存到本地后通知 UserInfoChangedEvent
     */
    public static void getUserInfoFromWeb(Context context, final OnGetUserInfoCallback callback) {
        UserInfo userInfo = UserInfoManager.getCurrentUserBaseInfo();
        // Without a logged-in user, nothing is sent and the callback fails at once with 请先登录.
        if (userInfo == null) {
            callback.onFailure("请先登录");
            return;
        }
        String json = new JsonBodyBuilder().put("token", userInfo.getToken()).build();
        RequestBuilder.with(context)
                .URL(URLs.USER_GET_USERINFO)
                .body(json)
                .onSuccess(new CommonCallback<UserBean>(UserBean.class) {
                    @Override
                    public void onSuccess(UserBean userBean, CommonMessage commonMessage, String allResponseString) {
                        // A success response with no data counts as a failure, and nothing is
                        // saved.
                        if (userBean == null) {
                            callback.onFailure("获取用户信息失败");
                            return;
                        }
                        // Save before posting, because subscribers such as MineFragment re-read
                        // the details from UserInfoManager when the event arrives.
                        UserInfoManager.saveUserDetail(userBean);
                        EventBusManager.post(new UserInfoChangedEvent());
                        callback.onSuccess(userBean);
                    }

                    @Override
                    public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                        // The server's message is passed on when there is one; otherwise a generic
                        // text is used.
                        if (responseMessage != null && responseMessage.message != null) {
                            callback.onFailure(responseMessage.message);
                        } else {
                            callback.onFailure("获取用户信息失败");
                        }
                        return true;
                    }
                })
                .excute();
    }

    /**
     * 通知服务器注销 token
     */
    public static void logout(Context context, String token, CommonCallback<Object> callback) {
        // The token is a parameter here rather than read from UserInfoManager, so it can be sent
        // even when no user is stored locally.
        String json = new JsonBodyBuilder().put("token", token).build();
        RequestBuilder.with(context)
                .URL(URLs.USER_LOGOUT)
                .body(json)
                .onSuccess(callback)
                .excute();
    }
}
