package com.welvivik.location;

import com.welvivik.location.bean.GeoCodeBean;

/**
 * Result of an address-to-coordinate lookup.
 */
public interface GeoCodeCallBack {
    void onGetGeoSuccess(GeoCodeBean geoCodeBean);

    void onGetGeoFail(String message);
}
