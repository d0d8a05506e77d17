/*
 * Hosts ServerStationRateFragment and passes it a copy of the launching intent's extras as its
 * arguments. It builds and shows the fragment only on a fresh start; after a restore from saved
 * state nothing is added here and the field stays null.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class ServerStationRateActivity extends TitlebarActivity {
    private ServerStationRateFragment serverStationRateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            serverStationRateFragment = new ServerStationRateFragment();
            if (getIntent() != null && getIntent().getExtras() != null) {
                // The extras are copied into a new Bundle, so the fragment's arguments are a
                // bundle separate from the intent's.
                Bundle args = new Bundle(getIntent().getExtras());
                serverStationRateFragment.setArguments(args);
            }
            showFragment(serverStationRateFragment, false);
        }
    }
}
