/*
 * Serializable value object for one update check result, which travels as the "appInfo" intent
 * extra from the dialog to the download service. It has no setters, so its values come only from
 * the parsed check response.
 */
package com.example.updatelibrary;

import java.io.Serializable;

/**
 * 新版本信息（版本检查接口返回）
 */
public class AppInfo implements Serializable {
    /**
     * Compared with the installed versionCode, and also used to name the local APK file.
     */
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String apkUrl;
    /**
     * Compared case-insensitively against MD5Helper's lowercase hex digest of the downloaded file.
     */
    private String md5;
    /** 是否强制更新：强制更新时不能跳过 */
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
