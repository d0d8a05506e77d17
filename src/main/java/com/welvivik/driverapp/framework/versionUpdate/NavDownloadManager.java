/*
 * Asks the server with a GET request for a list of NavAppInfo and reports the outcome to a
 * listener: the first entry means an update is available, an empty or missing list means no new
 * version, and a failure means an error. startUpdate then hands the chosen NavAppInfo to
 * NavDownLoadService, which does the download and install.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import android.content.Context;
import android.content.Intent;

import com.welvivik.driverapp.framework.base.URLs;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;
import com.welvivik.oknet2.RequestBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NavDownloadManager {

    private final static String TAG = "UpdateApp";
    private Context context;

    public interface OnCheckAppVersionLinstener{
        void prepareUpdate(NavAppInfo info);
        void noNewVersions();
        void error();
    }

    public NavDownloadManager(Context context) {
        this.context = context;
    }

    public void uploadNavitruck(final OnCheckAppVersionLinstener onCheckAppVersionLinstener) {
        LogUtil.d(TAG,"开始查询最新信息");
        TypeToken<List<NavAppInfo>> appInfoTypeToken = new TypeToken<List<NavAppInfo>>(){};
        RequestBuilder.with(context)
                .URL(URLs.NAVITRUCK_UPLOAD)
                .useGetMethod()
                .onSuccess(new CommonCallback<List<NavAppInfo>>(appInfoTypeToken) {
                    @Override
                    public void onSuccess(List<NavAppInfo> messsageBodyObject, CommonMessage commonMessage, String allResponseString) {
                        // Only the first element is used; a null or empty body counts as no new
                        // version.
                        NavAppInfo info = (messsageBodyObject == null || messsageBodyObject.isEmpty()) ? null : messsageBodyObject.get(0);
                        if(info != null) {
                            LogUtil.d(TAG, info.toString());
                            onCheckAppVersionLinstener.prepareUpdate(info);
                        }else{
                            onCheckAppVersionLinstener.noNewVersions();
                        }
                    }
                    @Override
                    public boolean onFailure(int HttpCode, Exception e, CommonMessage commonMessage, String originalResponse) {
                        onCheckAppVersionLinstener.error();
                        // Every failure, whatever the HTTP code, is reported to the listener only
                        // as error().
                        return true;
                    }
                }).excute();
    }

    public void startUpdate(NavAppInfo info){
        downloadAPP(info);
    }

    private void downloadAPP(NavAppInfo info) {
        LogUtil.d(TAG, "开启BreakpointLoadService");
        Intent updateIntent = new Intent(context, NavDownLoadService.class);
        // The service reads this extra under the same "app_info" key in onStartCommand, so the two
        // keys must stay in sync.
        updateIntent.putExtra("app_info", info);
        context.startService(updateIntent);


    }

}
