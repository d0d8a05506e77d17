/*
 * Hosts a NewWebviewFragment in a title-bar screen and passes it the launching intent's extras as
 * arguments, or an empty Bundle when there are none. Key presses go to the fragment while it is
 * attached, so the page can consume them first.
 */
package com.welvivik.driverapp.framework.hybrid;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * A web page with the new bridge ({@link NewWebviewFragment}). Extras: url, title, isNeedHardWare, tag.
 */
public class NewWebviewActivity extends TitlebarActivity {

    private NewWebviewFragment newWebviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created only on a fresh start. After a recreation this field stays null,
        // so onKeyDown falls back to the default handling.
        if (savedInstanceState == null) {
            newWebviewFragment = new NewWebviewFragment();
            showFragment(newWebviewFragment, false, getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (newWebviewFragment != null && newWebviewFragment.isAdded()) {
            return newWebviewFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
