package com.welvivik.driverapp.modules.common;

import android.content.Context;
import android.content.Intent;

import com.welvivik.driverapp.modules.home.MainActivity;
import com.welvivik.driverapp.modules.user.LoginActivity;

/**
 * Intents of the screens that start a new task: the main screen after a login and the login
 * screen after a logout. Both clear whatever screens were open before.
 */
public class ActivityDispatcher {

    private ActivityDispatcher() {
    }

    public static Intent getIntent_MainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent getIntent_LoginOnLogout(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
