/*
 * Shows the welcome guide by loading a bundled HTML page from the app assets when data
 * initialises.
 */
package com.welvivik.driverapp.modules.welcomePage;

import android.os.Bundle;

import com.welvivik.driverapp.modules.common.WebviewFragment;

public class WelcomePageFragment extends WebviewFragment {

    @Override
    protected void onInitData(Bundle savedInstanceState) {


        loadURL("file:///android_asset/www/hys-lead/index.html");

    }
}
