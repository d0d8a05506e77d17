/*
 * Hosts the help manual web fragment under a title bar and hands every key press to that fragment
 * while it is attached, so the fragment decides how keys are handled.
 */
package com.welvivik.driverapp.modules.helpmanual;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * 帮助手册
 */
public class HelpManualActivity extends TitlebarActivity {
    private HelpManualFragment helpManualFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start creates the fragment; after recreation from saved state the field
        // stays null, so keys use the default handling.
        if (savedInstanceState == null) {
            helpManualFragment = new HelpManualFragment();
            showFragment(helpManualFragment, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (helpManualFragment != null && helpManualFragment.isAdded()) {
            return helpManualFragment.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
