package com.welvivik.foundation.eventbus;

/**
 * Base of the app's own event bus payloads.
 */
public class EventBusEvent {

    public EventBusEvent() {
    }
}
