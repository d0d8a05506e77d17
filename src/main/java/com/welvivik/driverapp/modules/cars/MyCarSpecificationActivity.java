/*
 * Hosts MyCarSpecificationFragment and hands it the launching intent's extras as arguments, or an
 * empty bundle when there is no intent. The fragment is created only when there is no saved state,
 * so a recreated activity does not build a new one.
 */
package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class MyCarSpecificationActivity extends TitlebarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MyCarSpecificationFragment fragment = new MyCarSpecificationFragment();
            fragment.setArguments(getIntent() == null ? new Bundle() : getIntent().getExtras());
            showFragment(fragment, false);
        }

    }
}
