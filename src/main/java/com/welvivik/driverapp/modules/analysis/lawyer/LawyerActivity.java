/*
 * Shows the lawyer consultation page in a titled activity and hands key presses to that page.
 */
package com.welvivik.driverapp.modules.analysis.lawyer;

import android.os.Bundle;
import android.view.KeyEvent;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * LawyerActivity
 * 首页userbar
 * 律师咨询
 *
 */

public class LawyerActivity extends TitlebarActivity {

    private LawyerFragment lawyerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is created only on a first start. After recreation savedInstanceState is
        // non-null and no new fragment is shown here.
        if (savedInstanceState == null) {
            lawyerFragment = new LawyerFragment();
            showFragment(lawyerFragment, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the fragment is attached, its onKeyDown result decides the key event. Otherwise
        // the activity's default handling applies.
        if (lawyerFragment != null && lawyerFragment.isAdded()) {
            return lawyerFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
