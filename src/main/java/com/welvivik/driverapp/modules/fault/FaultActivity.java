/*
 * Hosts FaultFragment and forwards key presses to it while it is attached.
 */
package com.welvivik.driverapp.modules.fault;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class FaultActivity extends TitlebarActivity {

    private FaultFragment mFaultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mFaultFragment = new FaultFragment();
            showFragment(mFaultFragment, false);
        } else {
            // On recreation the current fragment is taken over rather than a new one added, so key
            // forwarding still reaches it.
            mFaultFragment = (FaultFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls back to the superclass when the fragment is missing or detached.
        if (mFaultFragment != null && mFaultFragment.isAdded()) {
            return mFaultFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
