/*
 * Drives the update flow end to end against the stub server. check() asks
 * FileBreakpointLoadManager for the version on offer, and runService() then runs
 * BreakpointLoadService or NavDownLoadService until it starts the installer or stops itself.
 * assertInstalls ties both ends together by hashing the file the install intent points at.
 * MoreEndpoints is shared static state: corruptPackages makes the stub serve bad packages and is
 * reset after every test, and rangeRequests records each Range header so a test reads only the
 * entries its own run added.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.example.updatelibrary.AppInfo;
import com.example.updatelibrary.BreakpointLoadService;
import com.example.updatelibrary.FileBreakpointLoadManager;
import com.example.updatelibrary.MD5Helper;
import com.example.updatelibrary.UpdateDialogActivity;
import com.welvivik.driverapp.R;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.oknet2.breakpoint.BreakpointSPUtil;
import com.welvivik.oknet2.breakpoint.DownloadTask;
import com.welvivik.stub.MoreEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * The app update (check, dialog, resumable download, MD5 check, install) and the truck-navigation
 * download, against the stub's newer version 1.2.0 (10200) and its package files.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String CHECK_URL = "http://upgrade.example:5247/v1/app_version_update";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
        // Downloads go to external storage, so each test starts with it mounted; the
        // truck-navigation test unmounts it to take the no-storage path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // corruptPackages is static, so leaving it true would make the next test's downloads fail
        // their MD5 check.
        MoreEndpoints.corruptPackages = false;
    }

    /**
     * Runs a version check as if the installed build had versionCode, and blocks until the
     * listener reports either an update (returned) or no new version (flagged in the caller's
     * array); the error callback sets neither, so only those two end the wait.
     */
    private AppInfo check(int versionCode, final boolean[] noNewVersion) {
        final AppInfo[] found = new AppInfo[1];
        new FileBreakpointLoadManager(app, CHECK_URL, app.getPackageName(), versionCode).checkAppVersion(
                new FileBreakpointLoadManager.OnCheckAppVersionLinstener() {
                    @Override
                    public void prepareUpdate(AppInfo appInfo) {
                        found[0] = appInfo;
                    }

                    @Override
                    public void noNewVersions() {
                        noNewVersion[0] = true;
                    }

                    @Override
                    public void error() {
                    }
                });
        TestSupport.waitFor(() -> found[0] != null || noNewVersion[0]);
        return found[0];
    }

    /** Runs the service for the intent until it starts an activity (the installer) or stops itself. */
    private Intent runService(Class<? extends android.app.Service> service, Intent intent) {
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as for a first
        // start.
        android.app.Service s = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        // Peek rather than get, so the started activity stays queued for the next line to take; if
        // the service stops itself first, that line returns null.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || shadowOf(s).isStoppedBySelf());
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertInstalls(Intent install, AppInfo info) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file must hash to the MD5 the version check announced, which shows the
        // whole package arrived intact.
        assertEquals(info.getMd5(), MD5Helper.getFileMD5(new File(install.getData().getPath())));
    }

    @Test
    public void newerVersion_dialogShowsIt_updateNowDownloadsChecksMd5AndInstalls() {
        // 10150 is below the offered 10200, so the check returns the update.
        AppInfo info = check(10150, new boolean[1]);
        assertEquals("1.2.0", info.getVersionName());

        Intent dialogIntent = new Intent(app, UpdateDialogActivity.class).putExtra("appInfo", info);
        Activity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, dialogIntent).setup().get();
        assertEquals("发现新版本 1.2.0", ((android.widget.TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        dialog.findViewById(R.id.btn_update_now).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(BreakpointLoadService.class.getName(), download.getComponent().getClassName());
        // Pressing update now hands off to the download service and closes the dialog.
        assertTrue(dialog.isFinishing());

        assertInstalls(runService(BreakpointLoadService.class, download), info);
    }

    @Test
    public void sameVersion_noNewVersion() {
        boolean[] noNewVersion = new boolean[1];
        assertNull(check(10200, noNewVersion));
        assertTrue(noNewVersion[0]);
    }

    @Test
    public void partialFile_downloadResumesFromItsEnd() throws Exception {
        AppInfo info = check(10150, new boolean[1]);
        // The service's target file, named from the version code, e.g. update_10200.apk.
        File apk = new File(app.getExternalFilesDir("update"), "update_" + info.getVersionCode() + ".apk");
        byte[] whole;
        try (InputStream in = new URL(info.getApkUrl()).openStream()) {
            whole = readAll(in);
        }
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Keeps only the first 100000 bytes as a half-finished download; Arrays.copyOf pads
            // with zeros if the package is shorter, so the case relies on it being longer.
            out.write(Arrays.copyOf(whole, 100000));
        }
        DownloadTask task = new DownloadTask();
        task.setUrl(info.getApkUrl());
        task.setFilePath(apk.getAbsolutePath());
        task.setMD5(info.getMd5());
        // The saved task with its breakpoint is what lets the service resume instead of starting
        // over.
        task.setBreakpoint(100000);
        BreakpointSPUtil.setTask(app, task);
        // Counting first makes the service's request the entry at index before, whatever earlier
        // tests left in the shared list.
        int before = MoreEndpoints.rangeRequests.size();

        assertInstalls(runService(BreakpointLoadService.class, new Intent(app, BreakpointLoadService.class).putExtra("appInfo", info)), info);
        // An open-ended HTTP range from byte 100000 asks only for the rest of the file.
        assertEquals("bytes=100000-", MoreEndpoints.rangeRequests.get(before));
    }

    @Test
    public void md5Mismatch_noInstall_fileDeleted() {
        AppInfo info = check(10150, new boolean[1]);
        MoreEndpoints.corruptPackages = true;
        // A package failing the MD5 check starts no installer, so runService returns null once the
        // service stops itself.
        assertNull(runService(BreakpointLoadService.class, new Intent(app, BreakpointLoadService.class).putExtra("appInfo", info)));
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        // The bad file is removed, so a later attempt cannot resume from it.
        assertFalse(new File(app.getExternalFilesDir("update"), "update_" + info.getVersionCode() + ".apk").exists());
    }

    @Test
    public void truckNavigation_fromTheStub_downloadsAndInstalls() {
        NavAppInfo info = navitruck();
        new NavDownloadManager(app).startUpdate(info);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(NavDownLoadService.class.getName(), download.getComponent().getClassName());

        Intent install = runService(NavDownLoadService.class, download);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(NavUpdateConstants.UPDATE_FOLDER, "navitruck3.1.apk").getAbsolutePath(), apk.getAbsolutePath());
        assertEquals(info.getMd5(), MD5Helper.getFileMD5(apk));
    }

    @Test
    public void truckNavigation_noStorageOrBadPackage_stopsWithoutInstalling() {
        Intent download = new Intent(app, NavDownLoadService.class).putExtra("app_info", navitruck());
        // Removes the file the earlier truck test may have left, so this run has to download.
        new File(NavUpdateConstants.UPDATE_FOLDER, "navitruck3.1.apk").delete();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the service stops itself without starting an installer.
        assertNull(runService(NavDownLoadService.class, download));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MoreEndpoints.corruptPackages = true;
        // Counted after the unmounted run, so only requests from the corrupt-package run are
        // measured.
        int before = MoreEndpoints.rangeRequests.size();
        assertNull(runService(NavDownLoadService.class, download));
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, MoreEndpoints.rangeRequests.size()); // downloaded again once, then stopped
    }

    /** The truck navigation package the stub offers. */
    private NavAppInfo navitruck() {
        // Blocks until the stub offers a package; noNewVersions and error leave found empty, so
        // only an offered package ends the wait.
        final NavAppInfo[] found = new NavAppInfo[1];
        new NavDownloadManager(app).uploadNavitruck(new NavDownloadManager.OnCheckAppVersionLinstener() {
            @Override
            public void prepareUpdate(NavAppInfo info) {
                found[0] = info;
            }

            @Override
            public void noNewVersions() {
            }

            @Override
            public void error() {
            }
        });
        TestSupport.waitFor(() -> found[0] != null);
        return found[0];
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream; stopping on 0 as well ends the loop on any empty read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
