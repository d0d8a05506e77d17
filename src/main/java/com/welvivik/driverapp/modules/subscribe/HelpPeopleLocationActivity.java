/*
 * Shows the help-people location fragment and hands it a copy of the launching intent's extras as
 * its arguments. This happens only on first creation; after recreation the restored fragment is
 * kept.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class HelpPeopleLocationActivity extends TitlebarActivity {

    private HelpPeopleLocationFragment helpPeopleLocationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            helpPeopleLocationFragment = new HelpPeopleLocationFragment();
            // Arguments are set only when extras exist, so the fragment may receive none.
            if (getIntent() != null && getIntent().getExtras() != null) {
                // The extras are copied into a new Bundle, so later changes to the fragment's
                // arguments do not affect the intent's extras.
                Bundle args = new Bundle(getIntent().getExtras());
                helpPeopleLocationFragment.setArguments(args);
            }
            showFragment(helpPeopleLocationFragment, false);
        }
    }
}
