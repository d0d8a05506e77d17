/*
 * Titles the screen 关于 and shows AboutFragment only on first creation. A recreation from saved
 * state adds nothing new.
 */
package com.welvivik.driverapp.modules.common;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * 关于：hosts AboutFragment (opened from the Mine tab).
 */
public class AboutActivity extends TitlebarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于");
        if (savedInstanceState == null) {
            showFragment(new AboutFragment(), false);
        }
    }
}
