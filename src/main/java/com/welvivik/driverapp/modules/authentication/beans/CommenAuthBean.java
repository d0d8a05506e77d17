/*
 * Response of AuthLogic.hasAuth: a private status code behind a getter, plus public name and
 * ID-card fields.
 */
package com.welvivik.driverapp.modules.authentication.beans;

import java.io.Serializable;

/**
 * 司机资料认证状态与已填资料
 */
public class CommenAuthBean implements Serializable {
    private int initial;        //1:未认证
    public String realName;
    public String idCardNo;

    public int getInitial() {
        return initial;
    }
}
