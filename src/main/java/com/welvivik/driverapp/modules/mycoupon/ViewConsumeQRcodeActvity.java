/*
 * Hosts the fragment that shows a trade code as text and as a QR image, passing it this activity's
 * intent extras as arguments.
 */
package com.welvivik.driverapp.modules.mycoupon;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class ViewConsumeQRcodeActvity extends TitlebarActivity {
    private ViewConsumeQRcondeFragment mViewConsumeQRcondeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a restore the framework brings the fragment back itself,
        // so adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            mViewConsumeQRcondeFragment = new ViewConsumeQRcondeFragment();
            showFragment(mViewConsumeQRcondeFragment, false, (getIntent() == null) ? null : getIntent().getExtras());
        }
    }
}
