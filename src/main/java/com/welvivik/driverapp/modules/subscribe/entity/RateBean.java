package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * One rating of a station (stationEvaluationList) or the driver's own rating of a work order
 * (myEvaluation). starLevel is the number of stars as text, e.g. "4".
 */
public class RateBean {
    private String rateId;
    private String driverId;
    private String name;
    private String carModel;
    private String carSeries;
    private String starLevel;
    private String evaluationInfo;
    private String createTime;
    private String woCode;

    public String getRateId() {
        return rateId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getName() {
        return name;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarSeries() {
        return carSeries;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public String getEvaluationInfo() {
        return evaluationInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWoCode() {
        return woCode;
    }
}
