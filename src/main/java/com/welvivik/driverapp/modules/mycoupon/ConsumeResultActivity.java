package com.welvivik.driverapp.modules.mycoupon;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class ConsumeResultActivity extends TitlebarActivity {
    private ConsumeResultFragment mConsumeResultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mConsumeResultFragment = new ConsumeResultFragment();
            showFragment(mConsumeResultFragment, false, getIntent() == null ? null :getIntent().getExtras());
        }
    }

}
