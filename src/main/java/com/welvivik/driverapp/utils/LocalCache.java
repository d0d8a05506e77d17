/*
 * Local storage bound to the store name "local_cache" through the parent constructor.
 */
package com.welvivik.driverapp.utils;

import android.content.Context;

import com.welvivik.foundation.utils.LocalStorage;

public class LocalCache extends LocalStorage {

    public LocalCache(Context context) {
        super(context, "local_cache");
    }
}
