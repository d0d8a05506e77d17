/*
 * Hosts SelectCarTypeFragment under the title bar. The fragment is added only when there is no
 * saved state, so recreating the activity does not add a second copy.
 */
package com.welvivik.driverapp.modules.source;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.foundation.base.BaseFragment;

public class SelectCarTypeActivity extends TitlebarActivity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new SelectCarTypeFragment();
            showFragment(fragment, false);
        }
    }

}
