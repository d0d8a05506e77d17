/*
 * Holds the summary of one trip: its averages, length, score, start and end times, and the trip
 * and car ids. The full constructor fills every field except avgGas, which stays 0 until setAvgGas
 * is called. beyondFlag marks a trip that crosses into another day. The today fields then give the
 * length and oil use that belong to the current day alone, apart from the trip totals.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

/**
 * @file TripBean
 * @brief 行程结果
 */
public class TripBean implements Serializable{
    private float avgSpeed;     //平均速度
    private float avgOil;       //平均油耗
    private float tripLen;      //行程的长度
    private float tripScore;    //行程的得分
    private long endTIme;//结束时间
    private long startTime;     //开始时间
    private String tripId;      //行程ID
    private String carId;
    private float avgGas;
    private boolean beyondFlag;//是否跨天
    public boolean isBeyondFlag() {
        return beyondFlag;
    }

    public void setBeyondFlag(boolean beyondFlag) {
        this.beyondFlag = beyondFlag;
    }

    public float getTripLenToday() {
        return tripLenToday;
    }

    public void setTripLenToday(float tripLenToday) {
        this.tripLenToday = tripLenToday;
    }

    public float getTripOilToday() {
        return tripOilToday;
    }

    public void setTripOilToday(float tripOilToday) {
        this.tripOilToday = tripOilToday;
    }

    /**
     * Declared below the methods, but these are ordinary instance fields, set by the full
     * constructor or by their setters.
     */
    private float tripLenToday;//本天行程长度
    private float tripOilToday;//本天行程油耗

    /**
     * The no-argument constructor leaves every float at 0, both times at 0 and the ids null, so
     * serialization and setter-based filling can build the object.
     */
    public TripBean(){

    }
    public TripBean(float avgSpeed, float avgOil, float tripLen, float tripScore, long endTIme, long startTime, String tripId, String carId, boolean beyondFlag, float tripLenToday, float tripOilToday) {
        this.avgSpeed = avgSpeed;
        this.avgOil = avgOil;
        this.tripLen = tripLen;
        this.tripScore = tripScore;
        this.endTIme = endTIme;
        this.startTime = startTime;
        this.tripId = tripId;
        this.carId = carId;
        this.beyondFlag = beyondFlag;
        this.tripLenToday = tripLenToday;
        this.tripOilToday = tripOilToday;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public float getAvgOil() {
        return avgOil;
    }

    public void setAvgOil(float avgOil) {
        this.avgOil = avgOil;
    }

    public float getTripLen() {
        return tripLen;
    }

    public void setTripLen(float tripLen) {
        this.tripLen = tripLen;
    }

    public float getTripScore() {
        return tripScore;
    }

    public void setTripScore(float tripScore) {
        this.tripScore = tripScore;
    }

    public long getEndTIme() {
        return endTIme;
    }

    public void setEndTIme(long endTIme) {
        this.endTIme = endTIme;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * avgGas is independent of avgOil, and no constructor sets it.
     */
    public float getAvgGas() {
        return avgGas;
    }

    public void setAvgGas(float avgGas) {
        this.avgGas = avgGas;
    }

}
