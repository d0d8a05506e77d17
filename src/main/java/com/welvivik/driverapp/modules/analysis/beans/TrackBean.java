/*
 * Carries one vehicle track as parallel series of longitudes, latitudes, speeds, times, instant
 * oil use, directions and levels. Each whole series is kept in a single String, as received, and a
 * reader must split the series in step to rebuild each point. It is the result type requested by
 * AnalysisLogic.getTrackData. firstTime is held apart from the times series. Every field starts
 * null until its setter is called.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

public class TrackBean implements Serializable {
    private String lons;
    private String lats;
    private String speeds;
    private String times;
    private String instantOils;
    private String directions;
    private String levels;
    private String firstTime;
    public String getLons() {
        return lons;
    }
    public void setLons(String lons) {
        this.lons = lons;
    }
    public String getLats() {
        return lats;
    }
    public void setLats(String lats) {
        this.lats = lats;
    }
    public String getSpeeds() {
        return speeds;
    }
    public void setSpeeds(String speeds) {
        this.speeds = speeds;
    }
    public String getTimes() {
        return times;
    }
    public void setTimes(String times) {
        this.times = times;
    }
    public String getInstantOils() {
        return instantOils;
    }
    public void setInstantOils(String instantOils) {
        this.instantOils = instantOils;
    }
    public String getDirections() {
        return directions;
    }
    public void setDirections(String directions) {
        this.directions = directions;
    }
    public String getLevels() {
        return levels;
    }
    public void setLevels(String levels) {
        this.levels = levels;
    }
    public String getFirstTime() {
        return firstTime;
    }
    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

}
