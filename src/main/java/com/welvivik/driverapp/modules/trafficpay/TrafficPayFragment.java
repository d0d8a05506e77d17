/*
 * Opens a traffic recharge web page for the signed-in user. If no current user detail exists, it
 * shows an alert and closes the host activity. Otherwise it builds the page URL with the
 * URL-encoded session token plus the user's vehicle VIN, plate number and main driver name as
 * query parameters, then loads it.
 */
package com.welvivik.driverapp.modules.trafficpay;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.entity.UserBean;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.UrlHelper;

public class TrafficPayFragment extends WebviewFragment {
    private static final String TAG = "TrafficPayFragment";

    @Override
    protected void onInitData(Bundle bundle) {
        UserBean userBean = UserInfoManager.getCurrentUserDetailInfo();
        if (userBean == null) {
            alert("用户信息异常");
            getActivity().finish();
            // finish() does not stop this method, so the return keeps the page from loading for a
            // missing user.
            return;
        }
        final String token = UrlHelper.UrlEncode(MyAppliation.getApplication().getUserInfo().getToken());
        String url = String.format("%s%s?token=%s&vin=%s&carNumber=%s&mainDriver=%s",
                "http://h5.example:18080/driverh5", "/trafficRecharge/index.html", token, userBean.getCarVin(), userBean.getCarNo(), userBean.getMainDriverName());
        loadURL(url);
    }
}
