package com.welvivik.hybrid.actionhandler;

/**
 * Action "umengEvent" {eventId, eventName}.
 */
public abstract class UmengEventHandler {

    public abstract void onUmengEvent(String eventId, String eventName);
}
