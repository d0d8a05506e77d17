/*
 * Hosts WebviewFragment with the intent's extras as its arguments, or an empty Bundle when there
 * are none. It passes key presses to the fragment while it is attached, so the fragment decides
 * what back does.
 */
package com.welvivik.driverapp.modules.common;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * A web page with the legacy bridge ({@link WebviewFragment}). Extras: url, title, isNeedHardWare, tag.
 */
public class WebviewActivity extends TitlebarActivity {

    private WebviewFragment webviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            webviewFragment = new WebviewFragment();
            showFragment(webviewFragment, false, getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webviewFragment is set only on first creation. After a recreation it is null, and keys
        // take the default handling.
        if (webviewFragment != null && webviewFragment.isAdded()) {
            return webviewFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
