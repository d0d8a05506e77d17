package com.welvivik.driverapp.modules.authentication.beans;

/**
 * 资料认证提交成功(EventBus事件)
 */
public class CommonAuthSuccess {
}
