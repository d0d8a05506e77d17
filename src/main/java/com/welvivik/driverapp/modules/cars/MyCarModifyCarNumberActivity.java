/*
 * Opens the plate edit screen: on first creation it records a Umeng statistics event and shows
 * MyCarModifyCarNumber_Fragment, passing it the launching intent's extras, or null when there is
 * no intent; a recreated activity does neither.
 */
package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.utils.UmengUtils;

public class MyCarModifyCarNumberActivity extends TitlebarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            //友盟统计
            UmengUtils.onEvent(MyAppliation.getApplication(), "wode_cheliang_xiugai", "3级_我的车辆_修改车牌号");

            showFragment(new MyCarModifyCarNumber_Fragment(), false, getIntent() == null ? null : getIntent().getExtras());
        }
    }
}
