/*
 * Hosts the common certification form. It creates CommonAuthFragment on every onCreate, including
 * a recreation, and hands it the intent extras, which carry the certification data under
 * "INTENT_EXTRA_VALUE".
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.foundation.log.LogUtil;

/**
 * CommonAuthActivity
 * 常规认证的打开页面
 *
 */

public class CommonAuthActivity extends TitlebarActivity {
    private static final String TAG = "CommonAuthActivity";
    private CommonAuthFragment mCommonAuthFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "CommonAuthActivity onCreate");
        mCommonAuthFragment = new CommonAuthFragment();
        showFragment(mCommonAuthFragment, false, getIntent() == null ? null : getIntent().getExtras());
    }
}
