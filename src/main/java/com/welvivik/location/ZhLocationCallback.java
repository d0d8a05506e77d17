package com.welvivik.location;

import com.welvivik.location.bean.ZhLocationBean;

/**
 * Result of a location request, on the main thread.
 */
public interface ZhLocationCallback {
    void onSuccess(ZhLocationBean zhLocationBean);

    void onFailure();
}
