package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * Posted when MySubscribeInfoActivity is opened again for a work order (e.g. from a message), so
 * the open detail loads that order.
 */
public class NotifycationIntentEvent {
    private String woCode;

    public NotifycationIntentEvent(String woCode) {
        this.woCode = woCode;
    }

    public String getWoCode() {
        return woCode;
    }
}
