/*
 * Hosts MySubscribeListFragment and passes the launching intent's extras to it as arguments.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class MySubscribeListActivity extends TitlebarActivity {

    private MySubscribeListFragment subscribeListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is created and shown only on first creation; after recreation nothing new
        // is shown.
        if (savedInstanceState == null) {
            subscribeListFragment = new MySubscribeListFragment();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                subscribeListFragment.setArguments(bundle);
            }
            showFragment(subscribeListFragment, false);
        }
    }
}
