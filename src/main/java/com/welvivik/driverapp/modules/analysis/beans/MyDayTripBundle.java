/*
 * Serializable result of a per-day trip query, read-only through getters. Every figure is kept as
 * a string, as it is received. carFlag decides whether the oil fields or the gas fields apply.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 按日查询的行程结果：当日行程列表与里程、油耗(燃油车)或耗气(天然气车)汇总
 */
public class MyDayTripBundle implements Serializable {
    private List<TripBean> list;
    /**
     * When carFlag is not 1, the gas fields (eGas to dayGasAvg) are the ones to read.
     */
    private String carFlag;     //1为燃油车
    private String eMil;        //出厂总里程
    private String dayLen;      //当日里程
    private String eOil;        //出厂总油耗
    /**
     * The day's total fuel use; dayOtherOil holds its idle part.
     */
    private String dayOil;
    private String dayOtherOil; //怠速油耗
    /**
     * The day's average fuel use. Like every figure here, it is not computed locally.
     */
    private String dayOilAvg;
    private String eGas;        //出厂总耗气
    private String dayGas;
    private String dayOtherGas;
    private String dayGasAvg;

    public List<TripBean> getList() {
        return list;
    }

    public String getCarFlag() {
        return carFlag;
    }

    /**
     * These getters keep the field's lowercase e (geteMil, geteOil, geteGas).
     */
    public String geteMil() {
        return eMil;
    }

    public String getDayLen() {
        return dayLen;
    }

    public String geteOil() {
        return eOil;
    }

    public String getDayOil() {
        return dayOil;
    }

    public String getDayOtherOil() {
        return dayOtherOil;
    }

    public String getDayOilAvg() {
        return dayOilAvg;
    }

    public String geteGas() {
        return eGas;
    }

    public String getDayGas() {
        return dayGas;
    }

    public String getDayOtherGas() {
        return dayOtherGas;
    }

    public String getDayGasAvg() {
        return dayGasAvg;
    }
}
