/*
 * Hosts CustomDetailFragment and passes it the intent extras, or null when there is no intent.
 */
package com.welvivik.driverapp.modules.butler;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class CustomDetailActivity extends TitlebarActivity {

    private CustomDetailFragment mCustomDetailFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on re-creation, so the fragment restored from saved state is kept rather than
        // duplicated.
        if (savedInstanceState == null) {
            mCustomDetailFragment = new CustomDetailFragment();
            showFragment(mCustomDetailFragment, false, getIntent() == null ? null : getIntent().getExtras());
        }
    }
}
