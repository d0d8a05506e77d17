package com.welvivik.driverapp.modules.subscribe.entity;

import java.io.Serializable;

/**
 * Positions for a rescue work order (getRescuerPosition): the car (lat/lon), the station and the
 * rescuer (0 when unknown). locatinState 1 = no rescuer dispatched yet, 2 = rescuer dispatched,
 * position unknown, 0 = rescuer position known. urgeFlag 1 once the order has been urged.
 */
public class HelpPeopleLocation implements Serializable {
    private double lat;
    private double lon;
    private String stationId;
    private String stationName;
    private String stationTel;
    private double stationLat;
    private double stationLon;
    private String rescueName;
    private String rescuePhone;
    private double rescueLat;
    private double rescueLon;
    private int urgeFlag;
    private int locatinState;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationTel() {
        return stationTel;
    }

    public double getStationLat() {
        return stationLat;
    }

    public double getStationLon() {
        return stationLon;
    }

    public String getRescueName() {
        return rescueName;
    }

    public String getRescuePhone() {
        return rescuePhone;
    }

    public double getRescueLat() {
        return rescueLat;
    }

    public double getRescueLon() {
        return rescueLon;
    }

    public int getUrgeFlag() {
        return urgeFlag;
    }

    public int getLocatinState() {
        return locatinState;
    }
}
