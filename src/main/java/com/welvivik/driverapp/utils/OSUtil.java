package com.welvivik.driverapp.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which Android ROM the phone runs.
 */
public class OSUtil {

    private OSUtil() {
    }

    /** Xiaomi's MIUI (it sets the system property ro.miui.ui.version.name). */
    public static boolean isMIUI() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }
}
