/*
 * Static facade over UserInfoDao that keeps the base user record in a process-wide cache and
 * handles logout. getCurrentUserBaseInfo serves the cached UserInfo and reads storage only when
 * the cache is null, while isUserAuthenticated always rereads storage and refreshes the cache.
 * Detail values such as car number, car id and phone are never cached: each getter reads the
 * UserBean from storage again. logout clears storage, notifications and car data, tells the
 * server, then sends the user to the login screen.
 */
package com.welvivik.driverapp.modules.common.logic;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.ActivityDispatcher;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

public class UserInfoManager {
    private static final String TAG = UserInfoManager.class.getSimpleName();
    /**
     * Shared by all callers; set by saveCurrentUser, isUserAuthenticated and
     * getCurrentUserBaseInfo, and reset to null during logout.
     */
    private  static UserInfo userInfoCached;

    private UserInfoManager() {
    }


    public static boolean isUserAuthenticated() {
        userInfoCached = UserInfoDao.getCurrentUserBaseInfo();
        LogUtil.d(TAG, "invoke:: isUserAuthenticated = " + (userInfoCached != null));
        return userInfoCached != null;
    }


    /**
     * A null userInfo is ignored, leaving both storage and cache unchanged; otherwise storage is
     * written first and then the cache.
     */
    public static void saveCurrentUser(UserInfo userInfo) {
        LogUtil.d(TAG, "invoke:: saveCurrentUser = " + userInfo);
        if (userInfo != null) {
            UserInfoDao.saveUserBaseInfo(userInfo);
            userInfoCached = userInfo;
        }
    }

    public static UserBean getCurrentUserDetailInfo() {
        return UserInfoDao.getCurrentUserDetailInfo();
    }

    public static void logout(Context context) {
        LogUtil.d(TAG, "准备 退出登录");
        // Nothing happens when no user is stored, so no login screen is shown in that case.
        UserInfo userInfo = getCurrentUserBaseInfo();
        if (userInfo != null) {
            // The token is read before clearCurrentUser wipes storage, because the server logout
            // request still needs it.
            String token = userInfo.getToken();
            clearCurrentUser();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
            CarManager.checkCache();
            UserInfoWebRequest.logout(MyAppliation.getApplication(), token, new CommonCallback<Object>() {
                @Override
                public void onSuccess(Object messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                    LogUtil.d(TAG, "UserInfoWebRequest.logout 成功");
                }

                @Override
                public boolean onFailure(int httpCode, Exception exception, CommonMessage responseMessage, String allResponseString) {
                    LogUtil.d(TAG, "UserInfoWebRequest.logout 失败");
                    return super.onFailure(httpCode, exception, responseMessage, allResponseString);
                }
            });
            // clearCurrentUser does not touch the cache, so it is reset here; the following read
            // then reloads from the now-cleared storage.
            userInfoCached=null;
            getCurrentUserBaseInfo();
            Intent intentLogin = ActivityDispatcher.getIntent_LoginOnLogout(context);
            context.startActivity(intentLogin);
        }
    }

    public static UserInfo getCurrentUserBaseInfo() {
        if(userInfoCached != null){
            return userInfoCached;
        }else {
            new UserInfoDao();
            userInfoCached=UserInfoDao.getCurrentUserBaseInfo();
            return userInfoCached;
        }
    }

    /**
     * Removes both stored records but leaves userInfoCached as it is.
     */
    public static void clearCurrentUser() {
        UserInfoDao.clearCurrentUser();
    }
    
    public static String getCurrentCarNumber() {
        UserBean userBean = UserInfoDao.getCurrentUserDetailInfo();
        return userBean == null ? null : userBean.getCarNo();
    }

    /**
     * Returns 1 when no detail record is stored, otherwise the stored fuel value.
     */
    public static int getCarFlagOilOrGas() {
        UserBean userBean = UserInfoDao.getCurrentUserDetailInfo();
        return userBean == null ? 1 : userBean.getFuel();
    }
    
    public static String getCurrentVin8() {
        UserBean userBean = UserInfoDao.getCurrentUserDetailInfo();
        return userBean == null ? null : userBean.getVin8();
    }
    
    public static String getCurrentCarId() {
        UserBean userBean = UserInfoDao.getCurrentUserDetailInfo();
        return userBean == null ? null : userBean.getCarId();
    }
    
    public static String getCurrentUserPhone() {
        UserBean userBean = UserInfoDao.getCurrentUserDetailInfo();
        return userBean == null ? null : userBean.getPhone();
    }

    public static void saveUserDetail(UserBean userBean) {
        UserInfoDao.saveUserDetailInfo(userBean);
    }
}
