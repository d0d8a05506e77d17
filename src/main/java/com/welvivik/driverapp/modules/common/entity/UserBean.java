/*
 * Holds the current user's details and current car as read-only fields. UserInfoWebRequest saves
 * it through UserInfoManager, and MineFragment reads its name and phone.
 */
package com.welvivik.driverapp.modules.common.entity;

/**
 * 用户详细信息（含当前车辆）
 */
public class UserBean {
    private String name;
    private String phone;
    /** "1" 需要完善信息 */
    private String accredState;
    private String carId;
    private String carNo;
    private String vin8;
    private String carVin;
    private String teamId;
    private String mainDriverName;
    /** 1 燃油 */
    private int fuel = 1;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccredState() {
        return accredState;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getVin8() {
        return vin8;
    }

    public String getCarVin() {
        return carVin;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getMainDriverName() {
        return mainDriverName;
    }

    public int getFuel() {
        return fuel;
    }
}
