/*
 * Supplies the waybill page address to the shared web view fragment and appends the current user's
 * login token as a query parameter.
 */
package com.welvivik.driverapp.modules.waybill;

import android.os.Bundle;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

public class WayBillFragment extends NewWebviewFragment{

    private static final String TAG = WayBillFragment.class.getSimpleName();
    private static final String URL_WAYBILL = "http://driver-h5.example:18080/driverh5/bill/driver/waybill/index.html";

    public WayBillFragment() {
    }


    @Override
    protected String onConfigURL(Bundle savedInstanceState) {
        String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
        // The token is URL-encoded so characters such as + or & cannot break the query string.
        String realToken = UrlHelper.UrlEncode(token);
        return String.format("%s?token=%s", URL_WAYBILL, realToken);
    }

}
