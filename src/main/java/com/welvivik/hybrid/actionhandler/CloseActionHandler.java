package com.welvivik.hybrid.actionhandler;

/**
 * Action "close": the page asks to close its screen.
 */
public abstract class CloseActionHandler {

    public abstract void onActionClose();
}
