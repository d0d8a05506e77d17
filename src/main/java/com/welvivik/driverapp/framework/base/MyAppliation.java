package com.welvivik.driverapp.framework.base;

import android.app.Application;
import android.content.pm.PackageManager;

import com.welvivik.driverapp.modules.common.entity.UserInfo;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.foundation.utils.LocalStorage;

/**
 * The application: reachable from anywhere through {@link #getApplication()}.
 */
public class MyAppliation extends Application {
    /** Version code of the package that last finished the intro (written by the intro page). */
    private static final String KEY_LOCAL_VERSION_CODE = "local_versionCode";

    private static MyAppliation instance;

    public static MyAppliation getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The logged-in user (token, user id), or null. */
    public UserInfo getUserInfo() {
        return UserInfoManager.getCurrentUserBaseInfo();
    }

    /** versionCode of the installed package. */
    public int getSysVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** versionCode stored when the intro was last completed; 0 before the first one. */
    public int getLocalVersionCode() {
        return new LocalStorage(this).getInt(KEY_LOCAL_VERSION_CODE, 0);
    }
}
