/*
 * Asks the upgrade service whether a newer build exists by sending a GET to checkUrl with this
 * package's name and versionCode. The response is parsed into AppInfo and routed to the listener:
 * prepareUpdate only when the server's versionCode is strictly higher, noNewVersions otherwise,
 * and error on failure. Each callback reads the listener field at the time it runs, so recycle
 * silences any late response by clearing it and cancels the pending call.
 */
package com.example.updatelibrary;

import android.content.Context;

import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.OkNetCall;
import com.welvivik.oknet2.RequestBuilder;

/**
 * 检查应用新版本：把本机的包名与版本号发给升级服务，有更新的版本时给出其信息
 */
public class FileBreakpointLoadManager {

    public interface OnCheckAppVersionLinstener {
        void prepareUpdate(AppInfo appInfo);

        void noNewVersions();

        void error();
    }

    private final Context context;
    private final String checkUrl;
    private final String packageName;
    private final int versionCode;
    /**
     * Kept only so recycle can cancel the request that is in flight.
     */
    private OkNetCall call;
    private OnCheckAppVersionLinstener listener;

    public FileBreakpointLoadManager(Context context, String checkUrl, String packageName, int versionCode) {
        this.context = context;
        this.checkUrl = checkUrl;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public void checkAppVersion(OnCheckAppVersionLinstener onCheckAppVersionLinstener) {
        // Each call replaces the listener, so a response to an earlier call still pending is
        // delivered to the newest listener.
        listener = onCheckAppVersionLinstener;
        call = RequestBuilder.with(context)
                .URL(checkUrl)
                .para("packageName", packageName)
                .para("versionCode", String.valueOf(versionCode))
                .useGetMethod()
                .onSuccess(new CommonCallback<AppInfo>(AppInfo.class) {
                    @Override
                    public void onSuccess(AppInfo appInfo, CommonMessage msg, String response) {
                        if (listener == null) {
                            return;
                        }
                        // With installed versionCode 25, a reply of 25 or a null body gives
                        // noNewVersions, while 26 gives prepareUpdate.
                        if (appInfo != null && appInfo.getVersionCode() > versionCode) {
                            listener.prepareUpdate(appInfo);
                        } else {
                            listener.noNewVersions();
                        }
                    }

                    @Override
                    public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                        if (listener != null) {
                            listener.error();
                        }
                        return true;
                    }
                })
                .excute();
    }

    /** 取消尚未返回的检查，之后不再回调 */
    public void recycle() {
        listener = null;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
