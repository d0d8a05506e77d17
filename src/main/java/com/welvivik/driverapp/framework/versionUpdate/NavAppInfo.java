/*
 * Read-only serializable description of a navigation-app package: its name, version number,
 * package path and md5. No setter or constructor assigns the fields, so they are filled by
 * deserialization or reflection.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import java.io.Serializable;

/**
 * 货车导航安装包信息
 */
public class NavAppInfo implements Serializable {
    private String name;
    private String version_no;
    private String apk_path;
    private String md5;

    public String getName() {
        return name;
    }

    public String getVersion_no() {
        return version_no;
    }

    public String getApk_path() {
        return apk_path;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // Prints all four fields for logging, including md5.
        return "NavAppInfo{name=" + name + ", version_no=" + version_no + ", apk_path=" + apk_path + ", md5=" + md5 + "}";
    }
}
