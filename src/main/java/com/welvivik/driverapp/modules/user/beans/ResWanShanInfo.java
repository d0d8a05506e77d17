/*
 * Response of the name submission. Code 200 means success; otherwise message is shown to the user.
 */
package com.welvivik.driverapp.modules.user.beans;

/**
 * 类描述：完善信息接口的返回
 */
public class ResWanShanInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
