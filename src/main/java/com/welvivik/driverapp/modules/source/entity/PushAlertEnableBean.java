/*
 * Serializable holder for the server's on/off flag for followed-route goods alerts.
 */
package com.welvivik.driverapp.modules.source.entity;

import java.io.Serializable;

/**
 * 关注路线货源推送提醒开关
 */
public class PushAlertEnableBean implements Serializable {
    public boolean enable;
}
