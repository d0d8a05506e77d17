/*
 * Gives one speed band of a trip, with its distance, time and display colour.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

public class TripSpeedInfoListItem implements Serializable {
    public String speed_range;//车速范围
    public double mileage;//里程(长度)
    public int sum_time;//累积时间
    public int colour;//颜色
}
