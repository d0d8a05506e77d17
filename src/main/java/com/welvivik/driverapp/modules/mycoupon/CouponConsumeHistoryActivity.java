package com.welvivik.driverapp.modules.mycoupon;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * 消费历史 电子券订单
 */

public class CouponConsumeHistoryActivity extends TitlebarActivity {
    private CouponConsumeHistoryFragment mCouponConsumeHistoryFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            mCouponConsumeHistoryFragment = new CouponConsumeHistoryFragment();
            showFragment(mCouponConsumeHistoryFragment, false, getIntent() == null ? null :getIntent().getExtras());
        }
    }

}
