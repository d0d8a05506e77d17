/*
 * Hosts a JifenDetailFragment under a title bar and forwards key presses to it. A fresh start
 * creates and shows the fragment. Recreation reuses the fragment restored from saved state, so no
 * second copy is added.
 */
package com.welvivik.driverapp.modules.jifen;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class JifenDetailActivity extends TitlebarActivity
{
    private JifenDetailFragment jifenDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            jifenDetailFragment = new JifenDetailFragment();
            showFragment(jifenDetailFragment, false);
        }
        else
        {
            jifenDetailFragment = (JifenDetailFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The fragment's answer is returned as is, so super.onKeyDown runs only when there is no
        // fragment or it is not attached.
        if (jifenDetailFragment != null && jifenDetailFragment.isAdded())
        {
            return jifenDetailFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
