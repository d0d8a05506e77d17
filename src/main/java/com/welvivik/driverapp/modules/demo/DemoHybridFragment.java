/*
 * Shows a bundled demo HTML page in an XWebView and exposes a Java object to its scripts under the
 * name mobileAgent. The web view is built once in onCreateView, reused if the view is recreated,
 * and destroyed in onDestroy. The hosting activity forwards key presses to onKeyDown, which steps
 * back through the page history before closing the activity.
 */
package com.welvivik.driverapp.modules.demo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.welvivik.foundation.base.BaseFragment;
import com.welvivik.hybrid.BaseMobileAgent;
import com.welvivik.hybrid.XWebView;

public class DemoHybridFragment extends BaseFragment {

    private XWebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reusing the existing web view keeps the loaded page and its history across view
        // recreation.
        if (mWebView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView = new XWebView(getActivity().getApplicationContext(), null, true);
            mWebView.setLayoutParams(params);
            mWebView.addMobileAgentObject(new MyMobileAgent(), "mobileAgent");
            mWebView.loadUrl("file:///android_asset/html/demo2/demo_http3.html");
        }
        return mWebView;
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns true only when the back key moved back in history; after finishing the activity, and
     * for any other key, it returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                getActivity().finish();
            }
        }
        return false;
    }

    private class MyMobileAgent extends BaseMobileAgent {

        @JavascriptInterface
        public void startFunction(String message) {
            DemoHybridFragment.this.alert("on java: " + message);
        }
    }
}
