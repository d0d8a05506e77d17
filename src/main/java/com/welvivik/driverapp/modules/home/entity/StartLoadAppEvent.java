package com.welvivik.driverapp.modules.home.entity;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * Posted by NavDownLoadService when the truck-navigation download starts; HomeFragment then tells
 * the user it runs in the background.
 */
public class StartLoadAppEvent extends EventBusEvent {
    private boolean started;

    public StartLoadAppEvent(boolean started) {
        this.started = started;
    }
}
