package com.welvivik.hybrid;

/**
 * An {@link IXWebViewListener} whose methods do nothing: override the ones needed.
 */
public abstract class XWebViewListener implements IXWebViewListener {

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onReceiveError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceiveTitle(String title) {
    }
}
