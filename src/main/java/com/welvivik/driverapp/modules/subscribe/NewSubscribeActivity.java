/*
 * Hosts a NewSubscribeFragment and hands it a copy of the launching intent's extras as its
 * arguments.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class NewSubscribeActivity extends TitlebarActivity {
    private NewSubscribeFragment newSubscribeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android re-creates saved fragments itself when it restores the activity, so a new
        // fragment is added only on first launch.
        if (savedInstanceState == null) {
            newSubscribeFragment = new NewSubscribeFragment();
            if (getIntent()!=null && getIntent().getExtras()!=null){
                newSubscribeFragment.setArguments(new Bundle(getIntent().getExtras()));
            }
            showFragment(newSubscribeFragment, false);
        }
    }
}
