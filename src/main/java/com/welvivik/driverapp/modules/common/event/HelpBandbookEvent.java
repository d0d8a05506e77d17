/*
 * An event with one public flag; MineFragment posts it set to true.
 */
package com.welvivik.driverapp.modules.common.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 帮助手册是否已被打开过
 */
public class HelpBandbookEvent extends EventBusEvent {
    public boolean isClickedHelpBandbook;
}
