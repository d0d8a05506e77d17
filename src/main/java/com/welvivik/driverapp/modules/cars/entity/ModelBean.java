package com.welvivik.driverapp.modules.cars.entity;

/**
 * The standard-model run of a route: which car drove it and when ("yyyy-MM-dd HH:mm").
 */
public class ModelBean {
    private String carId;
    private String startTime;
    private String endTime;

    public String getCarId() {
        return carId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
