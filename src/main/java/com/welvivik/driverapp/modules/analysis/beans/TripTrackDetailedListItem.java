package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

/**
 * @file TripTrackDetailedListItem
 * @brief 行程轨迹详细信息
 */
public class TripTrackDetailedListItem implements Serializable {
    public double longitude;//经度
    public double latitude;//纬度
    public int speed;//速度
    public int oil;//瞬时油耗
    public String oritention;//方向
    public long times;//行程时间 20180106141639
}
