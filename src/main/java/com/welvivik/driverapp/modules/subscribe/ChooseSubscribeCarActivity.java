/*
 * Shows the car-picking fragment and passes it the launching intent's extras, which can carry a
 * custom title.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

public class ChooseSubscribeCarActivity extends TitlebarActivity {

    private ChooseSubscribeCarFragment chooseSubscribeCarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept rather than adding another.
        if (savedInstanceState == null) {
            chooseSubscribeCarFragment = new ChooseSubscribeCarFragment();
            showFragment(chooseSubscribeCarFragment, false, getIntent()== null ? null: getIntent().getExtras());
        }
    }
}
