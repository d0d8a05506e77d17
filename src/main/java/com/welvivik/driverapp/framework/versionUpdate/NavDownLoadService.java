/*
 * Downloads an app update package into a fixed update folder and installs it once its MD5 matches
 * the expected one. The starting intent carries a NavAppInfo. checkNativeApp then either installs
 * an already matching file, resumes a saved unfinished breakpoint task for the same URL, or starts
 * a fresh task from an empty file. Download callbacks are turned into messages for MyHandler,
 * which redraws the progress notification, shows failures, re-downloads once after an MD5
 * mismatch, and installs on success. The notification's pause and cancel buttons broadcast to
 * MyBroadcastReceiver. That receiver toggles the shared static pause flag of FileBreakpointLoader
 * or posts a DeleteOrStopLoadEvent, which onEvent handles by stopping the service.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welvivik.driverapp.R;
import com.welvivik.driverapp.framework.base.MyAppliation;
import com.welvivik.driverapp.modules.home.entity.StartLoadAppEvent;
import com.welvivik.driverapp.utils.NetUtils;
import com.welvivik.driverapp.utils.SafeHandler;
import com.welvivik.foundation.eventbus.EventBusManager;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.breakpoint.BreakpointSPUtil;
import com.welvivik.oknet2.breakpoint.DownloadTask;
import com.welvivik.oknet2.breakpoint.FileBreakpointLoader;
import com.example.updatelibrary.DeleteOrStopLoadEvent;
import com.example.updatelibrary.MD5Helper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavDownLoadService extends Service {

    /**
     * Fixed when the class loads and kept for the process lifetime, so every progress update
     * replaces the same notification; the cast keeps only the low 32 bits of the clock, so the id
     * may be negative.
     */
    private static final int NOTIFY_ID = (int) System.currentTimeMillis();
    private final static String TAG = "UpdateApp";
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
    public static final String INTENT_BUTTONID_TAG = "NavButtonId";
    public static final int BUTTON_PAUSE_ID = 1011;
    public static final int BUTTON_CANCEL_ID = 1021;
    private File updateFile = null, updateDir = null;
    private NavAppInfo info;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    private MyHandler updateHandler = new MyHandler(this);
    private final static int DOWNLOAD_FAIL = 1031;
    private final static int DOWNLOAD_START = 1041;
    private final static int DOWNLOAD_SUCCESS = 1051;
    private final static int DOWNLOAD_SUCCESS_MD5FAIL = 1061;
    private final static int DOWNLOAD_PROGRESS = 1071;
    private int downLoadProgress;
    /**
     * Limits an MD5 mismatch after a completed download to one re-download per service instance;
     * it is set in MyHandler and never reset.
     */
    private boolean md5Retried;//md5不同时只重新下载一次


    public NavDownLoadService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pause flag is static and shared with the receiver and the notification icon, so each
        // new service starts in the running state.
        FileBreakpointLoader.ispause = false;
        EventBusManager.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The builder must exist before any callback calls showCustomProgressNotify.
        initNotify();
        info = (NavAppInfo) intent.getSerializableExtra("app_info");
        if (info != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                updateDir = new File(NavUpdateConstants.UPDATE_FOLDER);
                // The name is the app name followed by the version number, e.g. name "Nav" and
                // version "12" give "Nav12.apk".
                File apkFile = new File(NavUpdateConstants.UPDATE_FOLDER, String.format("%s%s.apk", info.getName(), info.getVersion_no()));
                // Both paths are compared in canonical form, so a name containing ".." or
                // separators that resolves outside the update folder is rejected before any file
                // is created.
                if (!isInsideFolder(updateDir, apkFile)) {
                    Log.d(TAG, "$$ 文件路径不在下载目录内");
                    stopSelf();
                    return START_NOT_STICKY;
                }
                updateFile = apkFile;
            } else {
                stopSelf();
                return START_NOT_STICKY;
            }
            // Runs only when external storage is mounted and the path check passed; both failure
            // branches return early.
            checkNativeApp(info);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 初始化通知栏
     */
    private void initNotify() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(getDefalutIntent(0))
                .setWhen(System.currentTimeMillis())// 设置该通知发生的时间
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * 检查所需的文件是否存在
     * 存在,则直接安装
     * 不存在，通知线程开始执行下载任务
     *
     * @param info 应用信息
     */
    private void checkNativeApp(NavAppInfo info) {
        // Stays true whenever a download is started; it is set false only when the existing file
        // already matches.
        boolean isStartLoad = true;
        String netMD5 = info.getMd5();
        Log.d(TAG, "$$ 网络请求的MD5::" + netMD5);
        if (updateFile.exists()) { //如果文件存在,md5不同，执行下载任务
            String fileMD5 = MD5Helper.getFileMD5(updateFile);
            Log.d(TAG, "$$ 本地文件md5::" + fileMD5);
            DownloadTask task = BreakpointSPUtil.getTask(getContext());
            // Case-insensitive so the server's hex digest and the local one match regardless of
            // letter case.
            if (netMD5.equalsIgnoreCase(fileMD5)) {  //直接安装
                isStartLoad = false;
                Log.d(TAG, "$$ MD5相同,直接安装");
                installApp();
            } else if (task != null && task.getUrl().equals(info.getApk_path()) && !task.isCompelete()) {   //上次下载没下载完，继续下载
                Log.d(TAG, "$$ 继续下载");
                startLoad(task);
            } else {   //md5不同，重新下载
                Log.d(TAG, "$$ 本地文件与下载md5不同，删除本地文件");

                // Deleting and recreating gives an empty file, which matches the new task's
                // breakpoint of 0.
                updateFile.delete();
                try {
                    updateFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DownloadTask downloadTask = getNewTask(info.getApk_path(), updateFile.getAbsolutePath(), netMD5);
                BreakpointSPUtil.setTask(getContext(), downloadTask);
                startLoad(downloadTask);
            }
        } else { //执行下载任务
            String url = info.getApk_path();
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            DownloadTask downloadTask = getNewTask(url, updateFile.getAbsolutePath(), netMD5);
            BreakpointSPUtil.setTask(getContext(), downloadTask);
            Log.d(TAG, "$$ 开启线程下载apk:");
            startLoad(downloadTask);
        }
        // The start event is posted only when a download was started and the shared file flag
        // equals 102.
        if(isStartLoad && NavUpdateConstants.fileFlag == 102) {
            EventBusManager.post(new StartLoadAppEvent(true));
        }
    }


    public PendingIntent getDefalutIntent(int flags) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    private Context getContext() {
        return this;
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from passing, e.g. base
            // "/x/upd" would otherwise accept "/x/update/a.apk".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // An unresolvable path counts as outside the folder.
            return false;
        }
    }


    /**
     * Android系统的安装
     */
    private void installApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The service stops as soon as the installer activity is launched.
        stopSelf();//关闭升级服务类
    }

    /**
     * 开始下载
     */
    private void startLoad(DownloadTask downloadTask) {
        updateHandler.sendEmptyMessage(DOWNLOAD_START);
        // Seeds the displayed progress from the saved task, so every caller saves or loads that
        // task before calling this.
        downLoadProgress = BreakpointSPUtil.getTask(getContext()).getProgress();
        FileBreakpointLoader.download(getContext(), downloadTask, new FileBreakpointLoader.FileDownloadCallback() {
            @Override
            public void onStart() {
                showCustomProgressNotify(downLoadProgress);
            }

            @Override
            public void onProgress(int progress) {
                Log.d(TAG, "下载进度:" + progress);
                downLoadProgress = progress;
                // Progress goes to the handler as arg1, and the handler redraws the notification
                // with it.
                Message message = new Message();
                message.what = DOWNLOAD_PROGRESS;
                message.arg1 = progress;
                updateHandler.sendMessage(message);
            }

            @Override
            public void onError(Exception ex) {
                showCustomProgressNotify(downLoadProgress);
                Log.d(TAG, "$$ " + ex.toString());
                updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onFinish(File binFile) {
                Log.d(TAG, "service接收到完成回调");
                // The check uses the saved task's path and MD5, not the passed binFile, so the
                // saved task must describe this download.
                DownloadTask task = BreakpointSPUtil.getTask(getContext());
                String fileMd5 = MD5Helper.getFileMD5(new File(task.getFilePath()));

                if (fileMd5.equalsIgnoreCase(task.getMD5())) { //MD5校验通过
                    updateHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                }else{
                    updateHandler.sendEmptyMessage(DOWNLOAD_SUCCESS_MD5FAIL);
                }

                // The notification is removed on either outcome; a retry after a mismatch draws it
                // again through its new callbacks.
                notificationManager.cancel(NOTIFY_ID);
            }

            @Override
            public void onPause() {
                showCustomProgressNotify(downLoadProgress);
            }

            @Override
            public void onRestart() {
                showCustomProgressNotify(downLoadProgress);
            }
        });
    }

    /**
     * 获取新任务
     * 在旧任务cancel掉或者新任务不同时重新生成任务
     *
     * @param url
     * @param filePath
     * @param md5
     * @return
     */
    private DownloadTask getNewTask(String url, String filePath, String md5) {
        DownloadTask task = new DownloadTask();
        task.setCompelete(false);
        task.setBreakpoint(0);
        task.setFilePath(filePath);
        task.setMD5(md5);
        task.setUrl(url);
        return task;
    }

    /**
     * 自定义进度
     *
     * @param progress
     */
    private void showCustomProgressNotify(int progress) {

        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.layout_nav_notify_item);

        mRemoteViews.setImageViewResource(R.id.notify_nav_icon, R.mipmap.ic_launcher);
        mRemoteViews.setTextViewText(R.id.notify_nav_title, info.getName());
        mRemoteViews.setTextViewText(R.id.notify_nav_content, progress + "%");
        mRemoteViews.setProgressBar(R.id.notify_nav_pb, 100, progress, false);

        // A paused download shows the play icon and a running one the pause icon, so the same
        // button toggles both ways.
        if (FileBreakpointLoader.ispause) {
            mRemoteViews.setImageViewResource(R.id.btn_nav_pause, R.drawable.btn_notify_nav_play);
        } else {
            mRemoteViews.setImageViewResource(R.id.btn_nav_pause, R.drawable.btn_notify_nav_pause);
        }

        Intent buttonIntent = new Intent();
        buttonIntent.setAction(ACTION_BUTTON);
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PAUSE_ID);

        /*这里加了广播，所及INTENT的必须用getBroadcast方法*/
        PendingIntent intentPause = PendingIntent.getBroadcast(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_nav_pause, intentPause);

        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_CANCEL_ID);
        PendingIntent intentCancel = PendingIntent.getBroadcast(this, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_nav_cancel, intentCancel);

        builder.setContent(mRemoteViews)
                .setContentIntent(getDefalutIntent(0)).setTicker("软件更新");//通知首次出现在通知栏，带上升动画效果的
        Notification notify = builder.build();
        // The custom view is also assigned to contentView directly, alongside setContent.
        notify.contentView = mRemoteViews;
        notificationManager.notify(NOTIFY_ID, notify);
    }

    /**
     * Handles taps on the notification buttons through broadcasts with ACTION_BUTTON and holds no
     * service state, so it acts only through the static loader and the event bus.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BUTTON)) {
                //通过传递过来的ID判断按钮点击属性
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
                switch (buttonId) {
                    case BUTTON_PAUSE_ID:
                        if(!FileBreakpointLoader.ispause) {
                            FileBreakpointLoader.pause();
                        }else{
                            // Resuming requires a network connection; without one the download
                            // stays paused and a toast says so.
                            if(!NetUtils.isConnected(MyAppliation.getApplication())){
                                Toast.makeText(context, "当前网络未连接", Toast.LENGTH_SHORT).show();
                            }else {
                                FileBreakpointLoader.continueLoad(MyAppliation.getApplication());
                            }
                        }
                        break;
                    case BUTTON_CANCEL_ID:
                        Log.d(TAG, "取消");
                        // Cancelling is delegated to onEvent, which deletes the partial file and
                        // stops the service.
                        EventBusManager.post(new DeleteOrStopLoadEvent("deleteDownLoad"));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteOrStopLoadEvent e) {
        LogUtil.d(TAG, "关闭下载服务");
        String msg = e.getMsg();
        if ("deleteDownLoad".equals(msg)) {
            FileBreakpointLoader.pause();
            notificationManager.cancel(NOTIFY_ID);
            if (updateFile.exists()) {
                updateFile.delete();
            }
            stopSelf();
        } else if ("stopDownload".equals(msg)) {
            FileBreakpointLoader.pause();
            notificationManager.cancel(NOTIFY_ID);
            stopSelf();
        }
    }

    /**
     * Runs the download results on the handler's thread against the service instance obtained from
     * getInnerObject.
     */
    private static class MyHandler extends SafeHandler<NavDownLoadService> {
        public MyHandler(NavDownLoadService object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NavDownLoadService outer = getInnerObject();
            switch (msg.what) {
                case DOWNLOAD_START: //下载开始
                    break;
                case DOWNLOAD_FAIL:  //下载失败
                    Toast.makeText(outer.getContext(), "网络异常", Toast.LENGTH_LONG).show();
                    break;
                // On the first mismatch the file is emptied and the saved task restarts from
                // breakpoint 0. On a second mismatch, md5Retried is already true, so the file is
                // left empty, a toast appears and the service stops.
                case DOWNLOAD_SUCCESS_MD5FAIL:  //下载成功md5不同：删除本地文件，重新下载一次，仍不同则停止
                    Log.d(TAG, "$$ 本地文件与下载md5不同，删除本地文件");
                    outer.updateFile.delete();
                    try {
                        outer.updateFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (outer.md5Retried) {
                        Toast.makeText(outer.getContext(), "安装包校验失败，请重新下载", Toast.LENGTH_LONG).show();
                        outer.stopSelf();
                        break;
                    }
                    outer.md5Retried = true;
                    DownloadTask task = BreakpointSPUtil.getTask(outer.getContext());
                    task.setBreakpoint(0);
                    task.setCompelete(false);
                    outer.startLoad(task);
                    break;
                case DOWNLOAD_SUCCESS:  //下载完成安装
                    Log.d(TAG, "$$ MD5相同,开始安装");
                    outer.installApp();
                    break;
                case DOWNLOAD_PROGRESS: //进度
                    outer.showCustomProgressNotify(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
