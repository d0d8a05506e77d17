package com.welvivik.hybrid.actionhandler;

/**
 * Action "showErrorView" {errCode, errMessage}: the page asks for the native error view.
 */
public interface ShowErrorViewActionHandler {

    void onActionShowErrorView(String errCode, String errMessage);
}
