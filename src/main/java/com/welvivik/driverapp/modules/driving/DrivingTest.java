/*
 * Displays a bundled HTML page in the layout's WebView with JavaScript enabled; the plain
 * WebViewClient keeps link navigation inside the WebView instead of handing it to a browser.
 */
package com.welvivik.driverapp.modules.driving;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivik.driverapp.R;

public class DrivingTest extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driving);

        WebView wv=(WebView)findViewById(R.id.wb);


        wv.loadUrl("file:///android_asset/drivingHousekeeper.html");
        wv.setWebViewClient(new WebViewClient());

        wv.getSettings().setJavaScriptEnabled(true);
        
    }
}
