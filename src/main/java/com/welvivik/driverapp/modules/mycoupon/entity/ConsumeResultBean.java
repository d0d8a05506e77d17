/*
 * Holds the detail of one coupon consumption, as requested by CouponWebRequest.getConsumeResult
 * through the record detail URL. Every field is a String exactly as the server sent it, including
 * the amount and balance, so no number parsing or validation happens here. Being Serializable lets
 * the result be handed between screens in an Intent or Bundle.
 */
package com.welvivik.driverapp.modules.mycoupon.entity;

import java.io.Serializable;

public class ConsumeResultBean implements Serializable {
    private String tradeCode;
    private String couponName;
    /**
     * The amount and the balance are kept as text, so a value such as "9.00" keeps its two
     * decimals but must be parsed before any calculation.
     */
    private String tradeNum;
    private String balance;
    private String consumerTime;
    private String provider;
    private String usedUser;
    private String usedUserPhone;

    /**
     * The no-argument constructor lets a reflective deserializer build the object before setting
     * its fields.
     */
    public ConsumeResultBean() {
    }

    /**
     * Arguments follow the field order, and all eight are Strings, so swapped arguments still
     * compile; check the order at each call site.
     */
    public ConsumeResultBean(String tradeCode, String couponName, String tradeNum, String balance, String consumerTime, String provider, String usedUser, String usedUserPhone) {
        this.tradeCode = tradeCode;
        this.couponName = couponName;
        this.tradeNum = tradeNum;
        this.balance = balance;
        this.consumerTime = consumerTime;
        this.provider = provider;
        this.usedUser = usedUser;
        this.usedUserPhone = usedUserPhone;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(String tradeNum) {
        this.tradeNum = tradeNum;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getConsumerTime() {
        return consumerTime;
    }

    public void setConsumerTime(String consumerTime) {
        this.consumerTime = consumerTime;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUsedUser() {
        return usedUser;
    }

    public void setUsedUser(String usedUser) {
        this.usedUser = usedUser;
    }

    public String getUsedUserPhone() {
        return usedUserPhone;
    }

    public void setUsedUserPhone(String usedUserPhone) {
        this.usedUserPhone = usedUserPhone;
    }
}
