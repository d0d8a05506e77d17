package com.welvivik.driverapp.modules.maintain;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class MaintainActivity extends TitlebarActivity {
    private MaintainFragment maintainFragment;//维修保养

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            maintainFragment = new MaintainFragment();
            showFragment(maintainFragment, false);
        } else {
            maintainFragment = (MaintainFragment) getCurrentFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (maintainFragment != null && maintainFragment.isAdded()) {
            if (maintainFragment.onKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
