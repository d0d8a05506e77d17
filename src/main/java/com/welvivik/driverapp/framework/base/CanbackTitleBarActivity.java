package com.welvivik.driverapp.framework.base;

import android.support.v4.app.Fragment;

/**
 * A title bar activity whose fragments get the back press first
 * ({@link CanbackTitleBarFragment#onFragmentPressedBack()}).
 */
public class CanbackTitleBarActivity extends TitlebarActivity {

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (current instanceof CanbackTitleBarFragment
                && ((CanbackTitleBarFragment) current).onFragmentPressedBack()) {
            return;
        }
        super.onBackPressed();
    }
}
