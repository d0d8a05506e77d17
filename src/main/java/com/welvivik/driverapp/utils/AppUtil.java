package com.welvivik.driverapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * About the installed app.
 */
public class AppUtil {

    private AppUtil() {
    }

    /** versionName of the app's package, "" if unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
