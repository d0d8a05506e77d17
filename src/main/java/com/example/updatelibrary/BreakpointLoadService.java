/*
 * Downloads the update APK in a started service, resuming from the stored breakpoint when it can,
 * and shows progress in a notification. onStartCommand sets appInfo and apkFile. It then either
 * installs a file that already passes the MD5 check, or hands a new or resumed DownloadTask to
 * FileBreakpointLoader. The loader's callbacks update the notification, and on finish the file is
 * verified and installed or deleted. A DeleteOrStopLoadEvent posted on EventBus pauses the loader,
 * with or without deleting the file, and stops the service.
 */
package com.example.updatelibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.oknet2.breakpoint.BreakpointSPUtil;
import com.welvivik.oknet2.breakpoint.DownloadTask;
import com.welvivik.oknet2.breakpoint.FileBreakpointLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * 应用更新下载：断点续传（从已下载的部分继续），通知栏显示进度，下载完成校验MD5后安装
 */
public class BreakpointLoadService extends Service {
    /**
     * One fixed id, so each progress update replaces the same notification and a single cancel
     * removes it.
     */
    private static final int NOTIFY_ID = 10150;
    private static final String CHANNEL_ID = "app_update";

    /**
     * onError and onFinish post their work here, so the toast, MD5 check, file deletion and
     * stopSelf run on the main thread whatever thread the loader calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private AppInfo appInfo;
    private File apkFile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Resets the loader's shared static pause flag, which onEvent sets through pause(), before
        // any new download starts.
        FileBreakpointLoader.ispause = false;
        // Registration lets onEvent receive stop and delete commands; it is undone in onDestroy.
        EventBusManager.register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; low importance keeps the repeated
        // progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        // Ongoing keeps the progress notification from being swiped away, and only-alert-once
        // stops each notify from alerting again.
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra stops the service at once, and START_NOT_STICKY keeps
        // the system from restarting it without one.
        appInfo = intent == null ? null : (AppInfo) intent.getSerializableExtra("appInfo");
        if (appInfo == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        builder.setContentTitle(getString(R.string.app_name) + " " + appInfo.getVersionName());
        // The name is keyed by versionCode, so versionCode 26 gives update_26.apk in the app's
        // external "update" directory and different versions never share a partial file.
        apkFile = new File(getExternalFilesDir("update"), "update_" + appInfo.getVersionCode() + ".apk");
        // A complete file with a matching MD5 is installed straight away, without any network
        // request.
        if (apkFile.exists() && appInfo.getMd5().equalsIgnoreCase(MD5Helper.getFileMD5(apkFile))) {
            install();
            return START_NOT_STICKY;
        }
        DownloadTask task = BreakpointSPUtil.getTask(this);
        // Starts over when there is no stored task, the stored task has another URL, it is marked
        // complete, or its partial file is gone. For example, a stored task for the same URL whose
        // file was deleted restarts at breakpoint 0.
        if (task == null || !appInfo.getApkUrl().equals(task.getUrl()) || task.isCompelete() || !apkFile.exists()) {
            // 没有可继续的任务：从头下载
            apkFile.delete();
            task = new DownloadTask();
            task.setUrl(appInfo.getApkUrl());
            task.setFilePath(apkFile.getAbsolutePath());
            task.setMD5(appInfo.getMd5());
            task.setBreakpoint(0);
            task.setCompelete(false);
            // Stored before the download starts, so the next onStartCommand's getTask can find and
            // resume it.
            BreakpointSPUtil.setTask(this, task);
        }
        download(task);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBusManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void download(DownloadTask task) {
        FileBreakpointLoader.download(this, task, new FileBreakpointLoader.FileDownloadCallback() {
            @Override
            public void onStart() {
                // onStart, onPause and onRestart read the percentage from the stored task rather
                // than from a callback argument.
                showProgress(BreakpointSPUtil.getTask(BreakpointLoadService.this).getProgress(), "正在下载");
            }

            @Override
            public void onProgress(int progress) {
                showProgress(progress, "正在下载");
            }

            @Override
            public void onError(Exception ex) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(NOTIFY_ID);
                        Toast.makeText(BreakpointLoadService.this, "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                        stopSelf();
                    }
                });
            }

            @Override
            public void onFinish(final File binFile) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationManager.cancel(NOTIFY_ID);
                        // getFileMD5 returns null when the file can't be read, and null never
                        // matches, so an unreadable file takes the delete branch.
                        if (appInfo.getMd5().equalsIgnoreCase(MD5Helper.getFileMD5(binFile))) {
                            install();
                        } else {
                            // 安装包与服务端MD5不符：删除，下次从头下载
                            binFile.delete();
                            Toast.makeText(BreakpointLoadService.this, "安装包校验失败，请重新下载", Toast.LENGTH_LONG).show();
                            stopSelf();
                        }
                    }
                });
            }

            @Override
            public void onPause() {
                showProgress(BreakpointSPUtil.getTask(BreakpointLoadService.this).getProgress(), "已暂停");
            }

            @Override
            public void onRestart() {
                showProgress(BreakpointSPUtil.getTask(BreakpointLoadService.this).getProgress(), "正在下载");
            }
        });
    }

    private void showProgress(int progress, String state) {
        // Max is 100, so progress is a percentage; for example, 42 shows as the state text
        // followed by "42%".
        builder.setProgress(100, progress, false).setContentText(state + " " + progress + "%");
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The service ends once the installer is handed the file.
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrStopLoadEvent e) {
        // Any other message is ignored. "stopDownload" keeps the partial file and stored task so a
        // later start resumes; only "deleteDownLoad" removes the file.
        if ("stopDownload".equals(e.getMsg()) || "deleteDownLoad".equals(e.getMsg())) {
            FileBreakpointLoader.pause();
            notificationManager.cancel(NOTIFY_ID);
            // apkFile is still null if the event arrives before any onStartCommand has set it.
            if ("deleteDownLoad".equals(e.getMsg()) && apkFile != null) {
                apkFile.delete();
            }
            stopSelf();
        }
    }
}
