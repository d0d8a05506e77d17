package com.welvivik.hybrid.actionhandler;

/**
 * Action "share" {title, content, url, imagePath[, shareType]}.
 */
public abstract class ShareHandler {

    public abstract void onActionShare(String title, String content, String url, String imagePath);

    public abstract void onActionShare(String title, String content, String url, String imagePath, int shareType);
}
