/*
 * Hosts a ServerStationInfoFragment and hands it a copy of the launching intent's extras as its
 * arguments.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.CanbackTitleBarActivity;

public class ServerStationInfoActivity extends CanbackTitleBarActivity {
    private ServerStationInfoFragment serverStationInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring from saved state, because Android re-creates the earlier fragment
        // itself.
        if (savedInstanceState == null) {
            serverStationInfoFragment = new ServerStationInfoFragment();
            if (getIntent() != null && getIntent().getExtras() != null) {
                serverStationInfoFragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            showFragment(serverStationInfoFragment, false);
        }
    }
}
