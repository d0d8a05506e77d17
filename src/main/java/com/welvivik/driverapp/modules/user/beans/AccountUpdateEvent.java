/*
 * Carries one changed account field through the event bus as a key and its new value, both set
 * after construction through setters.
 */
package com.welvivik.driverapp.modules.user.beans;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 类描述：账号信息修改通知，key 为 "update_name" / "update_phone"，value 为新的值
 */
public class AccountUpdateEvent extends EventBusEvent {
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
