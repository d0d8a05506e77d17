/*
 * Holds one station's detail as returned by the server, read only through getters; Serializable so
 * a whole instance can travel inside an Intent extra.
 */
package com.welvivik.driverapp.modules.subscribe.entity;

import java.io.Serializable;

/**
 * A station's details (stationDetail). Passed between screens as the "stationInfo" extra.
 */
public class StationInfoBean implements Serializable {
    private String name;
    private String yt;
    private String level;
    private String stationType;
    private String photo;
    /**
     * tel and phone are two separate fields.
     */
    private String tel;
    private String phone;
    private String address;
    private String introduce;
    /**
     * lon and lat are primitive doubles, so a missing coordinate reads as 0.0 rather than null.
     */
    private double lon;
    private double lat;
    private String serviceCode;

    public String getName() {
        return name;
    }

    public String getYt() {
        return yt;
    }

    public String getLevel() {
        return level;
    }

    public String getStationType() {
        return stationType;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTel() {
        return tel;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getIntroduce() {
        return introduce;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}
