/*
 * Hosts one waybill web fragment in a titled activity and routes key presses to it while that
 * fragment is attached.
 */
package com.welvivik.driverapp.modules.waybill;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class WayBillActivity extends TitlebarActivity {

    private WayBillFragment mWayBillFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start; after recreation the fragment restored by the
        // framework is reused, so no duplicate is added.
        if (savedInstanceState == null) {
            mWayBillFragment = new WayBillFragment();
            showFragment(mWayBillFragment, false);
        } else {
            mWayBillFragment = (WayBillFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once attached, the fragment's return value is final, and the activity's own key
        // handling, back included, is skipped.
        if (mWayBillFragment != null && mWayBillFragment.isAdded()) {
            return mWayBillFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
