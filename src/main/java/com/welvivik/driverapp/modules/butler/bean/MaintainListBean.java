/*
 * One saved reminder, as returned by the list and detail requests. It is Serializable together
 * with its MaintainBean items, so CustomFragment can pass it whole inside an intent.
 */
package com.welvivik.driverapp.modules.butler.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条自定义保养提醒及其保养项目
 */
public class MaintainListBean implements Serializable {
    private String maintainId;
    private String carId;
    private String carCode;
    private String remindDate;
    /**
     * Kept as text; CustomDetailFragment leaves the mileage line blank when this is null or empty.
     */
    private String remindMileage;
    private String remark;
    private ArrayList<MaintainBean> maintainItemList;

    public String getMaintainId() {
        return maintainId;
    }

    public String getCarCode() {
        return carCode;
    }

    public String getRemindDate() {
        return remindDate;
    }

    public String getRemindMileage() {
        return remindMileage;
    }

    public String getRemark() {
        return remark;
    }

    public ArrayList<MaintainBean> getMaintainItemList() {
        return maintainItemList;
    }
}
