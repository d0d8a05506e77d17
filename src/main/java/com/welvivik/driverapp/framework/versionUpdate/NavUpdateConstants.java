/*
 * Shared update settings: a download folder resolved once from external storage, and a mutable
 * static flag naming what is being downloaded.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import android.os.Environment;

import java.io.File;

public class NavUpdateConstants {

    /** 下载的安装包所在目录 */
    public static final String UPDATE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "driverapp" + File.separator + "update";

    /** 102: 正在下载的是货车导航 */
    public static int fileFlag;
}
