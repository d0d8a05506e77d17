/*
 * Plain data holder with public fields: the coordinate, its administrative parts from country down
 * to street number, a full address with a description, and nearby places.
 */
package com.welvivik.location.bean;

import java.util.List;

/**
 * The address found for a coordinate.
 */
public class ReverseCodeBean {
    public double lat;
    public double lon;
    public int cityCode;
    public int countryCode;
    public String countryName;
    public String province;
    public String city;
    public int adcode;
    public String district;
    public String town;
    public String street;
    public String streetNumber;
    public String direction;
    public int distance;
    public String address;
    public String sematicDescription;
    /**
     * Nearby places; stays null unless filled.
     */
    public List<PoiBean> poiBeans;
}
