/*
 * Holds the order parameters the server returns for launching an in-app payment, each exposed as a
 * read-only string.
 */
package com.welvivik.driverapp.modules.trafficpay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单结果（调起微信支付所需参数）
 */
public class WXPay {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The server key is "package", a Java keyword, so the field has another name and Gson's
     * SerializedName maps it back.
     */
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
