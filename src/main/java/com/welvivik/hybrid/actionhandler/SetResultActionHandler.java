package com.welvivik.hybrid.actionhandler;

/**
 * Action "setResult": the page hands a result (its parameters' JSON text) to the screen that opened it.
 */
public abstract class SetResultActionHandler {

    public abstract void onActionSetResult(String result);
}
