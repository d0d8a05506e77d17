package com.welvivik.driverapp.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * About the system's running components.
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /** Whether the service with this class name is running in this app. */
    public static boolean isServiceWork(String serviceClassName, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service rather than a capped number. On Android
        // 8.0 and later, this call returns only the calling app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matching uses the fully qualified class name, so a simple class name never matches.
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
