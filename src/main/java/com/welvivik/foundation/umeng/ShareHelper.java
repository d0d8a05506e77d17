package com.welvivik.foundation.umeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares a link (title, text, url, icon) through Umeng's share SDK: to the platform given by shareType
 * (0 WeChat friends, 1 WeChat moments, 2 WeChat favourites), or, without one, to the platform picked on a share board.
 */
public class ShareHelper {

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE};
    private static final String[] PLATFORM_NAMES = {"微信好友", "微信朋友圈", "微信收藏"};

    private final Activity activity;
    private final String title;
    private final String content;
    private final String url;
    private final int icon;
    private final int shareType;
    private final CustomShareListener2 listener;
    private AlertDialog board;

    public ShareHelper(Activity activity, String title, String content, String url, int icon, CustomShareListener2 listener) {
        this(activity, title, content, url, icon, -1, listener);
    }

    public ShareHelper(Activity activity, String title, String content, String url, int icon, int shareType, CustomShareListener2 listener) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
        this.icon = icon;
        this.shareType = shareType;
        this.listener = listener;
    }

    public void open() {
        if (shareType >= 0 && shareType < PLATFORMS.length) {
            share(PLATFORMS[shareType]);
        } else {
            showBoard();
        }
    }

    private void showBoard() {
        board = new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setIcon(icon)
                .setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(PLATFORMS[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onCancel(null);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        new ShareAction(activity)
                .setPlatform(platform)
                .withText(title + "\n" + content + "\n" + url)
                .setCallback(listener)
                .share();
    }

    /**
     * Results of a share screen started by the SDK; the SDK here starts none, so there is nothing to deliver.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Lays the share board out again for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (board != null && board.isShowing()) {
            board.dismiss();
            showBoard();
        }
    }

    /**
     * Share callbacks; override the ones needed.
     */
    public static class CustomShareListener2 implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }
}
