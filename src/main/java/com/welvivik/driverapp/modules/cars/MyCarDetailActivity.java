package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;

/**
 * Shows one car's details; the extras "carId" and "teamId" become the fragment's arguments.
 */
public class MyCarDetailActivity extends TitlebarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆详情");
        if (savedInstanceState == null) {
            showFragment(new MyCarDetailFragment(), false, getIntent().getExtras());
        }
    }
}
