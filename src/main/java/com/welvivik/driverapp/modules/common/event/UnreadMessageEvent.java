/*
 * An event with one flag, fixed at construction and read through isHiddenPoint.
 */
package com.welvivik.driverapp.modules.common.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 未读消息：隐藏红点，或重新查询未读数
 */
public class UnreadMessageEvent extends EventBusEvent {
    private boolean hiddenPoint;

    public UnreadMessageEvent(boolean hiddenPoint) {
        this.hiddenPoint = hiddenPoint;
    }

    public boolean isHiddenPoint() {
        return hiddenPoint;
    }
}
