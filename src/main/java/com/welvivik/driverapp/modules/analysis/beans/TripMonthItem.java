package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

/**
 * @file TripMonthItem
 * @brief 月行程结果
 */
public class TripMonthItem implements Serializable {
    public String tripDate;//行程结果日期
    public int tripCount;//行程条数
}
