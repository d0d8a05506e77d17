/*
 * Opens the driver certification benefits page. It forwards any launch intent extras to its
 * fragment on a first start only.
 */
package com.welvivik.driverapp.modules.authentication;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * AuthenBenefitActivity
 * 司机认证权益
 */

public class AuthenBenefitActivity extends TitlebarActivity {

    private AuthenBenefitFragment mAuthenBenefitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mAuthenBenefitFragment = new AuthenBenefitFragment();
            // When there is no intent, null is passed instead of extras, so no call is made on a
            // null intent.
            showFragment(mAuthenBenefitFragment, false, getIntent()== null ? null : getIntent().getExtras());
        }
    }

}
