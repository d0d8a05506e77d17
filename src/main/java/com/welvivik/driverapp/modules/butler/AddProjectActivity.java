/*
 * Hosts AddProjectFragment, handing it this activity's intent extras unchanged as arguments.
 */
package com.welvivik.driverapp.modules.butler;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * 选择保养项目（AddProjectFragment 的宿主）
 */
public class AddProjectActivity extends TitlebarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getTitleBarView().setTitle("保养项目");
            showFragment(new AddProjectFragment(), false, getIntent().getExtras());
        }
    }
}
