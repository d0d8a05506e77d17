/*
 * Read-only holder for one electronic coupon: its id and name, the activity and vin it belongs to,
 * balance, expiry, status and, while unpaid, the order number and price. Every field is a String
 * with no setter or constructor, so values have to be filled in reflectively, for example by a
 * JSON mapper, and status codes are compared as text.
 */
package com.welvivik.driverapp.modules.mycoupon.entity;

/**
 * 电子券信息
 */
public class CouponInfoBean {
    private String couponId;
    private String couponName;
    private String activityId;
    private String vin;
    private String balance;
    private String endTime;
    /** 0 待支付, 1 可使用, 2 已失效 */
    private String status;
    private String tradeCode;
    /** 待支付时的订单号与金额（分） */
    private String orderNo;
    /**
     * Kept as text like every other field, so callers must parse it before doing any arithmetic.
     */
    private String price;
    private String ruleDesc;

    public String getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getVin() {
        return vin;
    }

    public String getBalance() {
        return balance;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }
}
