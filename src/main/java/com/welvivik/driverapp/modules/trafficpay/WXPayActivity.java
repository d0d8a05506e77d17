/*
 * Hosts one WXPayFragment in a title-bar activity and passes key presses to it. The fragment is
 * created with the intent's extras on a fresh start and fetched back after a restore.
 */
package com.welvivik.driverapp.modules.trafficpay;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class WXPayActivity extends TitlebarActivity{
    private WXPayFragment wxPayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            wxPayFragment = new WXPayFragment();
            showFragment(wxPayFragment, false, getIntent().getExtras());
        } else {
            wxPayFragment = (WXPayFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses default key handling when no attached fragment is held.
        if (wxPayFragment != null && wxPayFragment.isAdded()) {
            return wxPayFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
