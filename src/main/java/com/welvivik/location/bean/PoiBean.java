package com.welvivik.location.bean;

/**
 * A place near a looked-up coordinate.
 */
public class PoiBean {
    public String name;
    public String address;
    public double lat;
    public double lon;
}
