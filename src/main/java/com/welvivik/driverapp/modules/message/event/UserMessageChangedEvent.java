package com.welvivik.driverapp.modules.message.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

public class UserMessageChangedEvent extends EventBusEvent {
    private long badgeNum;

    public UserMessageChangedEvent(long badgeNum) {
        this.badgeNum = badgeNum;
    }

    public long getBadgeNum() {
        return this.badgeNum;
    }
}
