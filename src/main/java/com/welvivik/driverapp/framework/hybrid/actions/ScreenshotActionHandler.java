/*
 * Saves a screenshot of the host window into the device camera folder when the page calls
 * "screenshot2PhotoAlbum". handleAction captures the decor view's drawing cache. It crops the
 * capture when the param holds a "margin" object of fractions, then passes the bitmap to saveAlum.
 * saveAlum writes a timestamped JPEG, asks the media scanner to index it, and shows a toast. The
 * JavaScript callback is never called.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.XJsCallback;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ScreenshotActionHandler extends SimpleActionHandler {
    private static final String TAG = "ScreenshotActionHandler";

    public ScreenshotActionHandler(NewWebviewFragment fragment) {
        super("screenshot2PhotoAlbum", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        // 获取手机屏幕截图
        View dView = getActivity().getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache can return a bitmap
        // of the whole window, including the bars above the web view.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap drawingCache = dView.getDrawingCache();
        Bitmap bitmap;
        // Without a usable margin object the whole window capture is saved.
        if (param == null || !param.has(KEY_MARGIN) || param.optJSONObject(KEY_MARGIN) == null) {
            bitmap = Bitmap.createBitmap(drawingCache);
        }
        else{
            //计算保存图片大小
            JSONObject margin = param.optJSONObject(KEY_MARGIN);
            // A missing left or top is 0; a missing width or height reaches the far edge (see the clamping below).
            String leftPercent = margin.optString(KEY_LEFT, "0");
            String topPercent = margin.optString(KEY_TOP, "0");
            String widthPercent = margin.optString(KEY_WIDTH, "1");
            String heightPercent = margin.optString(KEY_HEIGHT, "1");

            LogUtil.d(TAG, String.format("left::%s  top::%s  width::%s  height::%s",leftPercent,topPercent,widthPercent,heightPercent));

            int screenWidth = drawingCache.getWidth();
            int screenHeight = drawingCache.getHeight();
            int webH = getFragment().getWebView().getHeight();

            LogUtil.d(TAG, String.format("屏幕宽度::%s  屏幕高度::%s  web高度::%s",screenWidth,screenHeight,webH));
            // This is the fraction of the window height not taken by the web view, added to top so
            // that top counts from that offset. Example: a screen height of 1920 and a web view
            // height of 1600 give 320/1920 ≈ 0.167. A top of "0.1" then gives startY = 1920 ×
            // 0.267 ≈ 512.
            double percentY = (double)(screenHeight-webH)/(double)screenHeight;
            int startX = (int) ((screenWidth) * Double.valueOf(leftPercent));
            int startY = (int) (screenHeight * (Double.valueOf(topPercent)+ percentY));

            int width = (int) ((screenWidth) * Double.valueOf(widthPercent));
            // Width and height are fractions of the full capture, not of the web view. For
            // example, "0.5" on a 1080-pixel width gives 540.
            int height = (int) ((screenHeight) * Double.valueOf(heightPercent));

            // Clamping keeps the crop inside the bitmap with at least a 1×1 size. For example,
            // startX 1000 with width 540 on a 1080 screen becomes width 80.
            startX = Math.max(0, Math.min(startX, screenWidth - 1));
            startY = Math.max(0, Math.min(startY, screenHeight - 1));
            width = Math.max(1, Math.min(width, screenWidth - startX));
            height = Math.max(1, Math.min(height, screenHeight - startY));

            bitmap = Bitmap.createBitmap(drawingCache,
                    startX,
                    startY,
                    width,
                    height);
        }

        saveAlum(bitmap);
    }

    private void saveAlum(Bitmap bitmap) {
        if (bitmap != null) {
            // The current milliseconds form the file name, so repeated screenshots do not
            // overwrite each other.
            String nameJpg = System.currentTimeMillis() + ".jpg";
            File pathFile = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/DCIM/Camera/");
            String path = Environment.getExternalStorageDirectory()
                    .getPath() + "/DCIM/Camera/" + nameJpg;
            File file = new File(path);
            try {
                if (!pathFile.exists()) {
                    // Creates the camera folder if it is missing, so that the FileOutputStream
                    // below can open the file.
                    pathFile.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 keeps the maximum JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The scan broadcast makes the new file appear in gallery apps without a rescan.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + path)));
                Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Any failure is only printed; no toast is shown and the page is not told.
                e.printStackTrace();
            }
        }
    }

    private static final String KEY_MARGIN = "margin";
    private static final String KEY_LEFT = "left";
    private static final String KEY_TOP = "top";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
}
