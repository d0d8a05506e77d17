/*
 * An event carrying one message text, set in the constructor and read with getErrorMsg.
 */
package com.welvivik.driverapp.modules.common.event;

import com.welvivik.foundation.eventbus.EventBusEvent;

/**
 * 需要在主界面弹出提示的异常（如账号在其它设备登录）
 */
public class DefalutHttpExceptionAlert extends EventBusEvent {
    private String errorMsg;

    public DefalutHttpExceptionAlert(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
