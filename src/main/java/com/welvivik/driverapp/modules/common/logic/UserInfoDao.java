/*
 * Persists the signed-in user's base info (UserInfo) and detail info (UserBean) as JSON strings in
 * LocalStorage under two separate keys, using one shared Gson instance for both directions. Each
 * static method opens a fresh LocalStorage on the application context, so nothing is held in
 * memory between calls. The readers return null when the key is absent or empty or when the stored
 * JSON cannot be parsed, and clearCurrentUser removes both records together.
 */
package com.welvivik.driverapp.modules.common.logic;

import android.text.TextUtils;

import com.welvivik.driverapp.dao.BaseDao;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.foundation.utils.LocalStorage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class UserInfoDao extends BaseDao {
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_USER_BEAN = "userBean";
    private static final Gson gson = new Gson();

    public UserInfoDao() {
    }


    /**
     * Returns null rather than throwing on malformed JSON: the JsonSyntaxException is printed and
     * result keeps its initial null.
     */
    public static UserInfo getCurrentUserBaseInfo() {
        LocalStorage db = new LocalStorage(MyAppliation.getApplication());
        UserInfo result = null;
        String value = db.getString(KEY_USER_INFO);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = gson.fromJson(value, UserInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void saveUserBaseInfo(UserInfo user) {
        LocalStorage db = new LocalStorage(MyAppliation.getApplication());
        String json = gson.toJson(user);
        db.putString(KEY_USER_INFO, json);
    }


    public static void clearCurrentUser() {
        LocalStorage db = new LocalStorage(MyAppliation.getApplication());
        db.remove(KEY_USER_INFO);
        db.remove(KEY_USER_BEAN);
    }


    @Override
    public void release() {

    }

    /**
     * Same read path as getCurrentUserBaseInfo, but for the KEY_USER_BEAN record.
     */
    public static UserBean getCurrentUserDetailInfo() {
        LocalStorage db = new LocalStorage(MyAppliation.getApplication());
        UserBean result = null;
        String value = db.getString(KEY_USER_BEAN);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = gson.fromJson(value, UserBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Overwrites any previous detail record as a whole; it is not merged with the old one.
     */
    public static void saveUserDetailInfo(UserBean userBean) {
        LocalStorage db = new LocalStorage(MyAppliation.getApplication());
        String json = gson.toJson(userBean);
        db.putString(KEY_USER_BEAN, json);
    }
}
