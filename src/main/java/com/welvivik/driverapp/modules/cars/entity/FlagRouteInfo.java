package com.welvivik.driverapp.modules.cars.entity;

/**
 * The route a car is assigned to.
 */
public class FlagRouteInfo {
    public String startPointName;
    public String endPointName;
}
