/*
 * Loads the detail web page in the shared web view fragment, adding the current user's encoded
 * token and user id as query parameters.
 */
package com.welvivik.driverapp.modules.jifen;

import android.os.Bundle;

import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

public class JifenDetailFragment extends WebviewFragment
{
    private final static String URL_JIFENDETAIL = "http://h5-server.example:18080/driverh5/hys-Integral/integralDetails.html";

    @Override
    protected void onInitData(Bundle bundle)
    {
        // When getCurrentUserBaseInfo returns null, no URL is built and nothing is loaded.
        if (UserInfoManager.getCurrentUserBaseInfo() != null)
        {
            String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
            // Encoding the token keeps it a single query value. The user id goes into the string
            // unencoded.
            token = UrlHelper.UrlEncode(token);
            String url = String.format("%s?token=%s&userId=%s", URL_JIFENDETAIL, token, UserInfoManager.getCurrentUserBaseInfo().getUserId());
            loadURL(url);
        }
    }
}
