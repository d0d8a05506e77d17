/*
 * Static wrappers over EventBus.getDefault() that let register and unregister be called repeatedly
 * without error.
 */
package com.welvivik.foundation.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus (greenrobot EventBus default instance).
 */
public class EventBusManager {

    private EventBusManager() {
    }

    /**
     * The check matters because the default bus throws when a subscriber is registered twice.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The bus also keeps a sticky event, so subscribers registered later still receive it.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
