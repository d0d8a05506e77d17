package com.welvivik.driverapp.modules.common.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 用户详细信息已更新（已保存到本地）
 */
public class UserInfoChangedEvent extends EventBusEvent {
}
