/*
 * Hosts a single StewardFragment under a hidden title bar and forwards key presses and activity
 * results to it. On first creation it builds the fragment; after recreation it looks up the
 * fragment that was restored.
 */
package com.welvivik.driverapp.modules.steward;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class StewardActivity extends TitlebarActivity {

    private StewardFragment mStewardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means first launch, so the title bar is hidden and a new fragment is
        // shown; otherwise the system has restored the fragment and a second copy must not be
        // added.
        if (savedInstanceState == null) {
            getTitleBarView().setVisibility(View.GONE);
            mStewardFragment = new StewardFragment();
            showFragment(mStewardFragment, false);
        } else {
            mStewardFragment = (StewardFragment) getCurrentFragment();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment decides on key presses only while it is attached; otherwise the activity's
        // default handling applies.
        if (mStewardFragment != null && mStewardFragment.isAdded())
            return mStewardFragment.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the fragment by hand, so it receives results for requests the
        // activity started.
        mStewardFragment.onActivityResult(requestCode,resultCode,data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        mStewardFragment.onActivityResultAboveL(requestCode,resultCode,intent);
    }
}
