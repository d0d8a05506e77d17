package com.welvivik.hybrid;

/**
 * What an {@link XWebView} tells its owner about the page it shows.
 */
public interface IXWebViewListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceiveError(int errorCode, String description, String failingUrl);

    void onReceiveTitle(String title);
}
