/*
 * Hosts a ServerStationLocationFragment2 and hands it a copy of the launching intent's extras as
 * its arguments.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.CanbackTitleBarActivity;

public class ServerStationLocationActivity extends CanbackTitleBarActivity {
    private ServerStationLocationFragment2 serverStationLocationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first launch; after a restore Android re-creates the saved fragment, so
        // adding another would show two.
        if (savedInstanceState == null) {
            serverStationLocationFragment = new ServerStationLocationFragment2();
            if (getIntent()!=null && getIntent().getExtras()!=null){
                serverStationLocationFragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            showFragment(serverStationLocationFragment, false);
        }
    }
}
