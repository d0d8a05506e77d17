package com.welvivik.driverapp.modules.fault;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class FaultActivity extends TitlebarActivity {

    private FaultFragment mDemoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mDemoFragment = new FaultFragment();
            showFragment(mDemoFragment, false);
        } else {
            mDemoFragment = (FaultFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDemoFragment != null && mDemoFragment.isAdded()) {
            return mDemoFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
