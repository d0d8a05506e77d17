package com.welvivik.driverapp.modules.subscribe.entity;

import java.io.Serializable;

/**
 * One service station of the queryStation list. level is the display text ("五星"...), yt the
 * display text of the station type ("核心站"...), distance the km from the chosen position
 * (empty when there is none); stationType "1" marks a highway-truck station.
 */
public class StationBean implements Serializable {
    private String id;
    private String name;
    private String yt;
    private String level;
    private String distance;
    private String address;
    private String stationType;
    private String photo;
    private double longitude;
    private double latitude;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getYt() {
        return yt;
    }

    public String getLevel() {
        return level;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddress() {
        return address;
    }

    public String getStationType() {
        return stationType;
    }

    public String getPhoto() {
        return photo;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
