/*
 * Hosts a JifenTaskFragment under a title bar and forwards key presses to it. A fresh start
 * creates and shows the fragment, while recreation reuses the instance restored from saved state.
 */
package com.welvivik.driverapp.modules.jifen;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class JifenTaskActivity extends TitlebarActivity
{
    private JifenTaskFragment jifenTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            jifenTaskFragment = new JifenTaskFragment();
            showFragment(jifenTaskFragment, false);
        }
        else
        {
            jifenTaskFragment = (JifenTaskFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The fragment's answer is returned unchanged, so super.onKeyDown runs only when there is
        // no fragment or it is detached.
        if (jifenTaskFragment != null && jifenTaskFragment.isAdded())
        {
            return jifenTaskFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
