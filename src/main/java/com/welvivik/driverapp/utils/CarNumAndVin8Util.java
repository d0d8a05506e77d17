/*
 * Formats a vehicle's plate number and chassis number for display, choosing which value or label
 * to show from which inputs are empty, with placeholder text when nothing is set.
 */
package com.welvivik.driverapp.utils;

import android.text.TextUtils;

public class CarNumAndVin8Util {

    /**
     * 显示 车牌号 和底盘号
     *
     * @param carNum
     * @param vin8
     * @return
     */
    public static String carNumAndVin8(String carNum, String vin8) {
        String mCarNum = "未知";
        //为空时
        if (TextUtils.isEmpty(carNum) && TextUtils.isEmpty(vin8)) {

        } else if (!TextUtils.isEmpty(vin8) && !TextUtils.isEmpty(carNum)) { //都不为空时
            // Both present: plate A1 and chassis 12345678 give "A1  12345678", joined by two
            // spaces.
            mCarNum = carNum + "  " + vin8;
        } else if (!TextUtils.isEmpty(vin8)) {  //底盘号不为空
            mCarNum = vin8;
        } else if (!TextUtils.isEmpty(carNum)) {// 车牌号不为空
            mCarNum = carNum;
        }
        return mCarNum;


    }

    /**
     * 显示 车牌号 或底盘号  优先显示车牌号
     *
     * @param carNum
     * @param vin8
     * @return
     */
    public static String carNumOrVin8(String carNum, String vin8) {
        String mCarNum = "未知";
        // The plate wins whenever it is non-empty; the chassis shows only when the plate is empty,
        // otherwise the placeholder stays.
        if (!TextUtils.isEmpty(carNum)) {
            mCarNum = carNum;
        } else { // 车牌号为空时
            if (!TextUtils.isEmpty(vin8)) {
                mCarNum = vin8;
            }
        }

        return mCarNum;

    }

    /**
     * 获取title
     *
     * @param carNum
     * @param vin8
     * @return
     */
    public static String getTitle(String carNum, String vin8) {
        String title = "车牌号";
        //为空时
       if (TextUtils.isEmpty(carNum)) {
            title = "底盘号";
        }
        return title;

    }

    public static String getCarNum(String carNum) {
        String mCarNum = "未设置";
        if(!TextUtils.isEmpty(carNum)){
            mCarNum = carNum;
        }

        return mCarNum;

    }
}
