package com.welvivik.driverapp.framework.base;

import android.view.KeyEvent;

/**
 * A fragment that wants the key presses of its activity.
 */
public interface OnKeyDownAble {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
