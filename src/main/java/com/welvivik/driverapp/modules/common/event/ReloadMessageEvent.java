package com.welvivik.driverapp.modules.common.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 重新加载消息列表
 */
public class ReloadMessageEvent extends EventBusEvent {
}
