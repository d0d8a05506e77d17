/*
 * Holds one consumption history record as returned by the server, with every field kept as the raw
 * string. The time and the traded amount stay unparsed, so any formatting or arithmetic is left to
 * the caller. Being Serializable lets a record travel in an Intent or Bundle.
 */
package com.welvivik.driverapp.modules.mycoupon.entity;

import java.io.Serializable;

public class ConsumeHistoryBean implements Serializable {
    private String id;
    private String consumerTime;// "2017-04-06 11:27:17",
    private String provider;
    private String tradeNum;// "9.00",
    private String usedUser;

    /**
     * The no-argument constructor lets a reflective deserializer create the record and then fill
     * its fields.
     */
    public ConsumeHistoryBean() {
    }

    public ConsumeHistoryBean(String id, String consumerTime, String provider, String tradeNum, String usedUser) {
        this.id = id;
        this.consumerTime = consumerTime;
        this.provider = provider;
        this.tradeNum = tradeNum;
        this.usedUser = usedUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(String tradeNum) {
        this.tradeNum = tradeNum;
    }

    public String getUsedUser() {
        return usedUser;
    }

    public void setUsedUser(String usedUser) {
        this.usedUser = usedUser;
    }
}
