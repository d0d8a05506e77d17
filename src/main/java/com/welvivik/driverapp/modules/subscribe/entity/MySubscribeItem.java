/*
 * Public fields hold one appointment row as plain text, read directly when the list binds each
 * row.
 */
package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * One row of my appointments (myReservationList).
 */
public class MySubscribeItem {
    public String woCode;
    public String serviceStationName;
    public String repairItemName;
    public String maintainItemName;
    public String carNum;
    public String vin8;
    public String createTime;
}
