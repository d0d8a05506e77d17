package com.welvivik.hybrid;

import android.webkit.JavascriptInterface;

/**
 * Base of the object injected into the page (see {@link XWebView#addMobileAgentObject}). Subclasses add their
 * own {@code @JavascriptInterface} methods.
 */
public class BaseMobileAgent {

    private XWebView webView;

    void attach(XWebView webView) {
        this.webView = webView;
    }

    protected XWebView getWebView() {
        return webView;
    }

    /**
     * Lets a page tell whether it is shown inside the app.
     */
    @JavascriptInterface
    public boolean isRunOnApp() {
        return true;
    }
}
