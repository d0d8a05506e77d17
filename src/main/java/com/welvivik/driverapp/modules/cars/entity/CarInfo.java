package com.welvivik.driverapp.modules.cars.entity;

import java.util.List;

/**
 * One car's details: team, plate, owner, admins, drivers and assigned route.
 */
public class CarInfo {
    public String teamId;
    public String teamName;
    public String carCode;
    /**
     * "1" when the driver may change the plate.
     */
    public String canModifyCarCode;
    public String carOwnname;
    public String carOwnerPhone;
    public List<AdminInfo> adminList;
    public String mainDriver;
    public String mainDriverPhoneNum;
    public String subDriver;
    public String subDriverPhoneNum;
    public String routeId;
    public String routeInfo;

    public static class AdminInfo {
        public String userName;
        public String phoneNum;
    }
}
