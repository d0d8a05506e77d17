/*
 * Web view tab that loads the steward H5 page with the current user's token and userId appended as
 * query parameters.
 */
package com.welvivik.driverapp.modules.steward;

import android.content.Intent;
import android.os.Bundle;

import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

/**
 * 运管家（H5）
 */
public class StewardFragment extends WebviewFragment {
    private static final String URL_STEWARD = "http://h5host.example:18080/driverh5/steward/index.html";

    @Override
    protected void onInitData(Bundle bundle) {
        // Without a current user nothing is loaded. The token is URL-encoded because it goes into
        // the query string, while userId is inserted as is.
        if (UserInfoManager.getCurrentUserBaseInfo() != null) {
            String token = UrlHelper.UrlEncode(UserInfoManager.getCurrentUserBaseInfo().getToken());
            loadURL(String.format("%s?token=%s&userId=%s", URL_STEWARD, token, UserInfoManager.getCurrentUserBaseInfo().getUserId()));
        }
    }

    /** 网页选择文件（Android 5.0 及以上）的结果，交给 WebviewFragment 处理 */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        onActivityResult(requestCode, resultCode, intent);
    }
}
