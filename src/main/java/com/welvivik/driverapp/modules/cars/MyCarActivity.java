/*
 * Hosts the car list screen: on first creation it shows a MyCarListFragment, and while alive it
 * listens on the event bus for CarDatasetChangedEvent, replacing the list with a fresh fragment on
 * the main thread. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.welvivik.driverapp.modules.cars;

import android.os.Bundle;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.cars.events.CarDatasetChangedEvent;
import com.welvivik.foundation.eventbus.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarActivity extends TitlebarActivity implements IMyCarListView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation because Android restores the earlier fragment from the saved
        // state.
        if (savedInstanceState == null) {
            showFragment(new MyCarListFragment(), false);
        }
        EventBusManager.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CarDatasetChangedEvent carDatasetChangedEvent) {

        showFragment(new MyCarListFragment(), false);
    }


    @Override
    public void showEmptyView() {

    }


}
