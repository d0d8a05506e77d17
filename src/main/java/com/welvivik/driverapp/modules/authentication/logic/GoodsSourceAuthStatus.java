/*
 * Response of AuthLogic.isUserAuthComplete: one read-only flag saying whether verification on that
 * platform succeeded.
 */
package com.welvivik.driverapp.modules.authentication.logic;

import java.io.Serializable;

/**
 * 司机在某个货源平台的认证状态
 */
public class GoodsSourceAuthStatus implements Serializable {
    private boolean authSuccess;

    public boolean isAuthSuccess() {
        return authSuccess;
    }
}
