/*
 * Hosts the goods detail page. On first creation only, it shows a new GoodsSourceDetailFragment
 * and passes the launching intent's extras, which carry the offer identifiers, as its arguments.
 */
package com.welvivik.driverapp.modules.source;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.foundation.base.BaseFragment;

public class GoodsSourceDetailActivity extends TitlebarActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new GoodsSourceDetailFragment();
            showFragment(fragment, false, (getIntent() == null ? null : getIntent().getExtras()));
        }
    }
}
