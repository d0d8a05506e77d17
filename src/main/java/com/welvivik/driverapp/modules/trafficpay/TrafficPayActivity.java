/*
 * Hosts one TrafficPayFragment in a title-bar activity and passes key presses to it. On a fresh
 * start the fragment is created and shown with the launching intent's extras. After a restore the
 * fragment already on screen is fetched back, so key forwarding keeps working.
 */
package com.welvivik.driverapp.modules.trafficpay;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class TrafficPayActivity extends TitlebarActivity {

    private TrafficPayFragment trafficPayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            trafficPayFragment = new TrafficPayFragment();
            showFragment(trafficPayFragment, false, getIntent().getExtras());
        } else {
            trafficPayFragment = (TrafficPayFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls back to the activity's default key handling when the field is null or the fragment
        // is not attached.
        if (trafficPayFragment != null && trafficPayFragment.isAdded()) {
            return trafficPayFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
