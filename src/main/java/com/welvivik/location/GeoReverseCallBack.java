/*
 * Callers implement both methods: success brings the found address, failure a message text.
 */
package com.welvivik.location;

import com.welvivik.location.bean.ReverseCodeBean;

/**
 * Result of a coordinate-to-address lookup.
 */
public interface GeoReverseCallBack {
    void onReverseGeoCodeSuccess(ReverseCodeBean reverseCodeBean);

    void onReverseGeoCodeFail(String message);
}
