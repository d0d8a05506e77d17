/*
 * Answers the "getUserInfo" action by gathering the signed-in user's phone, ids, token, name and
 * car details from UserInfoManager into a string map. The map is passed to onResult with the
 * callback, and parameters from the page are ignored.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.hybrid.XJsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserInfoActionHandler extends SimpleActionHandler {

    /**
     * These constants name the keys of the result map that is handed back to the page.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_USERID = "userID";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_CARNO = "carNo";
    private static final String KEY_VIN8 = "vin8";
    private static final String KEY_TEAMID = "teamId";
    private static final String KEY_CARID = "carId";

    public GetUserInfoActionHandler(NewWebviewFragment fragment) {
        super("getUserInfo", fragment);
    }

    @Override
    public void handleAction(@NonNull String action, @Nullable JSONObject params, @Nullable XJsCallback callBack) {
        Map<String, String> resultParams = new HashMap<>();
        resultParams.put(KEY_PHONE, UserInfoManager.getCurrentUserPhone());//用户手机号
        // The base-info and detail-info objects are fetched again for each field and dereferenced
        // without a null check. They must therefore exist whenever this action runs.
        resultParams.put(KEY_USERID, UserInfoManager.getCurrentUserBaseInfo().getUserId()); //用户ID
        resultParams.put(KEY_TOKEN, UserInfoManager.getCurrentUserBaseInfo().getToken()); //token
        resultParams.put(KEY_USERNAME, UserInfoManager.getCurrentUserBaseInfo().getUserName());//用户名
        // Only the car number is normalised, with null turned into an empty string. Any other null
        // value goes into the map as null.
        resultParams.put(KEY_CARNO, UserInfoManager.getCurrentCarNumber() == null ? "" : UserInfoManager.getCurrentCarNumber());//车牌号
        resultParams.put(KEY_VIN8, UserInfoManager.getCurrentVin8());//vin8码
        resultParams.put(KEY_TEAMID, UserInfoManager.getCurrentUserDetailInfo().getTeamId());//车队id
        resultParams.put(KEY_CARID, UserInfoManager.getCurrentUserDetailInfo().getCarId());//车Id
        onResult(resultParams, callBack);
    }
}
