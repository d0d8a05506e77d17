package com.welvivik.driverapp.modules.maintain;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;

public class MaintainFragment extends WebviewFragment {
    private final static String TAG = MaintainFragment.class.getSimpleName();

    @Override
    protected void onInitData(Bundle bundle) {
        final String token = MyAppliation.getApplication().getUserInfo().getToken();
        final String carId = UserInfoManager.getCurrentUserDetailInfo().getCarId();
        loadURL(String.format("%s/hys-keep/keep.html?token=%s&carId=%s", "http://h5host.example:18080/driverh5", token, carId));
    }

}
