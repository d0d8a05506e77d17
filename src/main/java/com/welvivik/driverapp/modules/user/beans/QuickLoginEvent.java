/*
 * Carries a mobile number through the event bus, fixed at construction, for the receiver to fill
 * into quick login.
 */
package com.welvivik.driverapp.modules.user.beans;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 类描述：切换到手机快捷登录并填入手机号的通知
 */
public class QuickLoginEvent extends EventBusEvent {
    private String mobile;

    public QuickLoginEvent(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
