/*
 * Hosts a DemoHybridFragment and routes key presses to it while it is attached, so the fragment's
 * web view handles the back key.
 */
package com.welvivik.driverapp.modules.demo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class DemoHybridActivity extends TitlebarActivity {

    private DemoHybridFragment mDemoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is only created on a fresh start; after recreation mDemoFragment stays null
        // and key presses go to the superclass.
        if (savedInstanceState == null) {
            mDemoFragment = new DemoHybridFragment();
            showFragment(mDemoFragment, false);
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
