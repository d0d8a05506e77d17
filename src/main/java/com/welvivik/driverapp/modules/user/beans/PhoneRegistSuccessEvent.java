package com.welvivik.driverapp.modules.user.beans;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 类描述：注册成功页面关闭事件通知
 */
public class PhoneRegistSuccessEvent extends EventBusEvent {
}
