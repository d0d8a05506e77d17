/*
 * Read-only record of a station where coupons can be used: provider name, address and telephone,
 * all Strings with no setters.
 */
package com.welvivik.driverapp.modules.mycoupon.entity;

/**
 * 可使用电子券的服务站
 */
public class StationBean {
    private String providerName;
    private String address;
    private String tel;

    public String getProviderName() {
        return providerName;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }
}
