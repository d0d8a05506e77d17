package com.welvivik.hybrid.actionhandler;

/**
 * Action "openNewWindow" {url, title, tag}.
 */
public abstract class OpenNewWindowActionHandler {

    public abstract void onOpenNewWindow(String url, String title, String tag);
}
