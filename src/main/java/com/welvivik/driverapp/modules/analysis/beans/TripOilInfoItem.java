package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

/**
 * @file TripOilInfoItem
 * @brief 按照油耗统计信息
 */
public class TripOilInfoItem implements Serializable {
    public int colour;//颜色
}
