/*
 * Hosts ChooseCarFragment and passes it the intent extras, or null when there is no intent.
 */
package com.welvivik.driverapp.modules.butler;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class ChooseCarActivity extends TitlebarActivity {
    private ChooseCarFragment mChooseCarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No fragment is created when re-created from saved state, so the one restored by the
        // fragment manager stays in use.
        if (savedInstanceState == null) {
            mChooseCarFragment = new ChooseCarFragment();
            showFragment(mChooseCarFragment, false, getIntent() == null ? null : getIntent().getExtras());
        }
    }
}
