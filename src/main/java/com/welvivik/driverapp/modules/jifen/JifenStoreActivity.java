/*
 * Hosts a JifenStoreFragment under a title bar and hands key presses to it. A fresh start creates
 * and shows the fragment, while recreation picks up the one the framework restored.
 */
package com.welvivik.driverapp.modules.jifen;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class JifenStoreActivity extends TitlebarActivity
{
    private JifenStoreFragment jifenStoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            jifenStoreFragment = new JifenStoreFragment();
            showFragment(jifenStoreFragment, false);
        }
        else
        {
            jifenStoreFragment = (JifenStoreFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The fragment's result is returned directly, and its onKeyDown answers false for every
        // key except back. Those other keys therefore never reach super.onKeyDown while the
        // fragment is attached.
        if (jifenStoreFragment != null && jifenStoreFragment.isAdded())
        {
            return jifenStoreFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
