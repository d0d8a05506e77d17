/*
 * Hosts one WelcomePageFragment inside the title-bar activity and passes key presses to it while
 * it is attached.
 */
package com.welvivik.driverapp.modules.welcomePage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * The intro pages ({@link WelcomePageFragment}); extra isTitileBar (default true) shows the title bar.
 */
public class WelcomePageActivity extends TitlebarActivity {

    private WelcomePageFragment welcomePageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("isTitileBar", true)) {
            getTitleBarView().setVisibility(View.GONE);
        }
        // After a recreation the field stays null, so onKeyDown falls back to the default key
        // handling instead of the fragment's.
        if (savedInstanceState == null) {
            welcomePageFragment = new WelcomePageFragment();
            showFragment(welcomePageFragment, false, new Bundle());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (welcomePageFragment != null && welcomePageFragment.isAdded()) {
            // The fragment's result is returned as it is. While the fragment is attached, the
            // activity's own key handling, including back, is never reached.
            return welcomePageFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
