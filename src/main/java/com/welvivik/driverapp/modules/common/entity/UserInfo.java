/*
 * Holds the login token, user id and user name. Only the name can be changed after creation.
 */
package com.welvivik.driverapp.modules.common.entity;

import java.io.Serializable;

/**
 * 登录返回的用户基本信息
 */
public class UserInfo implements Serializable {
    private String token;
    private String userId;
    private String userName;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
