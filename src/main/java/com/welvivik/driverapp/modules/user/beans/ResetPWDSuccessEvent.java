package com.welvivik.driverapp.modules.user.beans;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 类描述： 重设密码成功通知
 */
public class ResetPWDSuccessEvent extends EventBusEvent {
}
