package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;

/**
 * @file TripInfo
 * @brief 行程数据
 */
public class TripInfo implements Serializable {
    public TripTrackDetailedListItem[] trackDetailedList;//行程详细信息
    public TripSpeedInfoListItem[] speedinfoList;//按照车速统计信息
    public TripOilInfoItem[] oilinfoList;//按照油耗统计信息
}
