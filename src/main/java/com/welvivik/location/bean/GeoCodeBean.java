package com.welvivik.location.bean;

/**
 * The coordinates found for an address.
 */
public class GeoCodeBean {
    public double lat;
    public double lon;
}
