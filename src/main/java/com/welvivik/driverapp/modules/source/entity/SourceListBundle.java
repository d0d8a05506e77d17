/*
 * One page of goods results. Each SourceListItem carries route, cargo, weight and vehicle
 * requirements as strings that the find tab formats into labels and ranges, plus the identifiers
 * used to open the detail screen.
 */
package com.welvivik.driverapp.modules.source.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 货源列表(一页)
 */
public class SourceListBundle implements Serializable {
    public List<SourceListItem> list;

    public static class SourceListItem implements Serializable {
        public String goodsSourceId;
        public String onlyCode;         //货源唯一标识
        public String fromCity;
        public String fromRegion;
        public String fromAddress;
        public String toCity;
        public String toRegion;
        public String goodsType;
        public String goodsWeight;
        public String goodsWeightMax;
        public String carStructRequire; //车型要求
        public String carLengthMin;
        public String carLengthMax;
        public String releaseTime;
        public String dataSources;      //信息来源平台
        /**
         * Passed to the authentication check and to the detail screen to select the source.
         */
        public int dataSourcesCode;     //1:路径 2:货车帮
    }
}
