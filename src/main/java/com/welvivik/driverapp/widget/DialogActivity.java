/*
 * Shows a web page in a transparent web view under a title bar. The title and a woCode come from
 * intent extras, and the URL also carries the current user's token. A JavaScript bridge registered
 * as "mobileAgent" lets the page close the activity, and a listener receives page events.
 * Subclasses can replace the bridge or the listener through the two protected hooks, which init()
 * calls after the page load has started.
 */
package com.welvivik.driverapp.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.utils.StatusBarUtil;
import com.welvivik.foundation.base.BaseActivity;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.XWebView;
import com.welvivik.hybrid.XWebViewListener;
import com.welvivik.hybrid.actionhandler.CloseActionHandler;

public class DialogActivity extends BaseActivity {
	private XWebView mWebView;
	private SimpleInjectJsMobileAgent theMobileAgent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_webview);
		init();
		StatusBarUtil.setLightStatusBar(this,true);
	}
	
	private void init() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebarview1);
        String title = getIntent().getStringExtra("title");
        titleBarView.setTitle(title);

        // getCurrentUserBaseInfo() must return a user here, because its token is read directly.
        String url = "http://h5.example:18080/driverh5/progress/index.html?token="
                + UserInfoManager.getCurrentUserBaseInfo().getToken() + "&woCode="
                + getIntent().getStringExtra("woCode");

        mWebView = (XWebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());
        // Clearing both the color and the background alpha lets the layout behind the page show
        // through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        mWebView.loadUrl(url);
        ((LinearLayout) findViewById(R.id.ll_dialog_webview)).setVisibility(View.VISIBLE);

        // A subclass hook that returns null leaves the page without the bridge.
        theMobileAgent = onConfigMobildAgentObject();
        if (theMobileAgent != null) {
            mWebView.addMobileAgentObject(theMobileAgent, "mobileAgent");
        }
        mWebView.setWebViewListerner(onInitWebviewListener());
    }
	
	protected SimpleInjectJsMobileAgent onConfigMobildAgentObject() {
		SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = new SimpleInjectJsMobileAgent();
		simpleInjectJsMobileAgent.setCloseActionHandler(new CloseActionHandler() {

			@Override
			public void onActionClose() {
				// Triggered from the page through the bridge, ending this activity.
				finish();
			}
		});
		return simpleInjectJsMobileAgent;
	}
	
	@NonNull
	protected XWebViewListener onInitWebviewListener() {
		return new XWebViewListener() {

			@Override
			public void onReceiveTitle(String title) {
				super.onReceiveTitle(title);
			}

			@Override
			public void onPageFinished(String url) {
				super.onPageFinished(url);
			}

			// Load errors are ignored, and nothing is shown to the user.
			@Override
			public void onReceiveError(int errorCode, String description, String failingUrl) {
			}
		};
	}

}
