/*
 * Hosts MySubscribeInfoFragment, handing it the launch extras on first creation. When the activity
 * receives a new intent, a non-empty woCode from its extras is posted on the event bus as a
 * NotifycationIntentEvent.
 */
package com.welvivik.driverapp.modules.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvivik.driverapp.framework.base.TitlebarActivity;
import com.welvivik.driverapp.modules.subscribe.entity.NotifycationIntentEvent;
import com.welvivik.foundation.eventbus.EventBusManager;

public class MySubscribeInfoActivity extends TitlebarActivity {
    private MySubscribeInfoFragment subscribeInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, savedInstanceState is non-null and no second fragment is shown.
        if (savedInstanceState == null) {
            subscribeInfoFragment = new MySubscribeInfoFragment();
            showFragment(subscribeInfoFragment, false, getIntent() == null ? null : getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        String woCode = bundle.getString("woCode");
        // An empty woCode posts no event.
        if (!TextUtils.isEmpty(woCode)) {
            EventBusManager.post(new NotifycationIntentEvent(woCode));
        }
    }
}
