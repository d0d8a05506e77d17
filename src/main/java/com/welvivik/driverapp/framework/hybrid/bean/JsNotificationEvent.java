package com.welvivik.driverapp.framework.hybrid.bean;

/**
 * An event a page sends to every open page (action eventNotification): its name and its data (JSON text).
 */
public class JsNotificationEvent {

    private final String event;
    private final String data;

    public JsNotificationEvent(String event, String data) {
        this.event = event;
        this.data = data;
    }

    public String getEvent() {
        return event;
    }

    public String getData() {
        return data;
    }
}
