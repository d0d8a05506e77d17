/*
 * Lets the page ask for a photo from the camera, the album, or a user choice ("imageSelectType" 1,
 * 2, or anything else). It then stamps the photo, uploads it, and answers with its size and URL.
 * handleAction stores the callback and creates a SelectImageDialog. The dialog reports the chosen
 * file through mOnSelectCallback to uploadFile. The host must forward activity results through
 * onActivityResult, because the dialog receives the camera or album result there. uploadFile
 * rotates the image (on MIUI only), adds a timestamp watermark, and overwrites the file. It
 * uploads the file on an AsyncTask and, once that completes, onUploadFileSuccess reports width,
 * height and filePath to the stored callback.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.modules.common.event.UploadFileBean;
import com.welvivik.driverapp.modules.subscribe.logic.SubscribeWebRequest;
import com.welvivik.driverapp.utils.BitmapUtils;
import com.welvivik.driverapp.utils.OSUtil;
import com.welvivik.driverapp.utils.TimeUtil;
import com.welvivik.driverapp.widget.SelectImageDialog;
import com.welvivik.foundation.log.LogUtil;
import com.welvivik.hybrid.XJsCallback;
import com.welvivik.oknet2.CommonCallback;
import com.welvivik.oknet2.CommonMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectAndUploadImgActionHandler extends SimpleActionHandler {

    private static final String TAG = "SelectAndUploadImgActio";
    private static final int IMAGESELECTTYPE_UNSELECTED = 0;  //未选择来源，让用户选择拍照还是相册里选择
    private static final int IMAGESELECTTYPE_CAMERA = 1;     //必须拍照
    private static final int IMAGESELECTTYPE_PHOTOALBUM = 2;  //相册中选择

    private static final String KEY_IMAGE_SELECTTYPE = "imageSelectType";
    /**
     * Kept in a field because the result arrives only after the picker returns through
     * onActivityResult; a later call replaces it.
     */
    private XJsCallback callback;
    /**
     * A new dialog is created per call, and onActivityResult forwards only to the latest one.
     */
    private SelectImageDialog selectImageDialog;

    public SelectAndUploadImgActionHandler(NewWebviewFragment fragment) {
        super("image", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {
        callback = callBack;
        try {
            int imageSelectType = IMAGESELECTTYPE_UNSELECTED;
            if (param != null && param.has(KEY_IMAGE_SELECTTYPE)) {
                imageSelectType = param.optInt(KEY_IMAGE_SELECTTYPE);
            }
            // Missing or unknown selectType values fall through to the chooser dialog (case 0 or
            // default).
            selectImageDialog = new SelectImageDialog(getFragment(), mOnSelectCallback);
            switch (imageSelectType) {
                case IMAGESELECTTYPE_UNSELECTED:
                    selectImageDialog.showDialog();
                    break;
                case IMAGESELECTTYPE_CAMERA:
                    selectImageDialog.openCamera();
                    break;
                case IMAGESELECTTYPE_PHOTOALBUM:
                    selectImageDialog.openAlbum();
                    break;
                default:
                    selectImageDialog.showDialog();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private SelectImageDialog.OnSelectCallback mOnSelectCallback = new SelectImageDialog.OnSelectCallback() {
        @Override
        public void onTakeAlbum(File imageFile) {
            uploadFile(imageFile);
        }

        @Override
        public void onTakePicture(File imageFile) {
            uploadFile(imageFile);
        }

        // A cancelled pick leaves the page without any callback.
        @Override
        public void onCancel() {

        }
    };


    /**
     * 这里上传图片
     */
    private void uploadFile(File imageFile) {
        if (imageFile == null) {
            return;
        }

        Bitmap bitmap = BitmapUtils.getimage(imageFile.getAbsolutePath());
        int bitmapDegree = BitmapUtils.readPicDegree();
        Bitmap imageRotate = null;
        // Rotation is applied only when a nonzero degree is read and the system is MIUI; otherwise
        // the bitmap keeps its decoded orientation.
        if (bitmapDegree != 0) {
            try {
                if (OSUtil.isMIUI()) {
                    Matrix m = new Matrix();
                    m.postRotate(bitmapDegree);
                    imageRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (imageRotate != null)
            bitmap = imageRotate;
        String text = TimeUtil.getDate_yyyyMMddHHmmss(System.currentTimeMillis());
        // The text is the current time, drawn in opaque white (0xFFFFFFFF) on the possibly rotated
        // bitmap.
        Bitmap markBitmap = BitmapUtils.addTextWatermark(bitmap, text, 30, 0xFFFFFFFF, 50, 50, false, true);

        // The stamped image replaces the picked file, so the upload, the size log and the reported
        // dimensions all use the stamped version.
        saveBitmap(markBitmap, imageFile);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (imageRotate != null && !imageRotate.isRecycled()) {
            imageRotate.recycle();
        }
        if (markBitmap != null && !markBitmap.isRecycled()) {
            markBitmap.recycle();
        }

        // Integer division rounds down; for example, 2500 bytes logs as 2k.
        LogUtil.d(TAG, String.format("准备上传 file=%s, size=%sk", imageFile, imageFile.length() / 1024));

        new AsyncTask<Void, Void, Void>() {
            private String url;

            @Override
            protected Void doInBackground(Void... params) {
                // url is filled only in onSuccess, so if that has not run by onPostExecute,
                // filePath is reported as null.
                SubscribeWebRequest.upLoadFile(getActivity(), imageFile, new CommonCallback<UploadFileBean>() {
                    @Override
                    public void onSuccess(UploadFileBean data, CommonMessage commonMessage, String allResponseString) {
                        url = data.getFullPath();
                    }

                    @Override
                    public boolean onFailure(int statusCode, Exception e, CommonMessage commonMessage, String allResponseString) {
                        return super.onFailure(statusCode, e, commonMessage, allResponseString);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground returns, and is reached whether the
                // upload succeeded or not.
                onUploadFileSuccess(imageFile, url);
            }
        }
                .execute();
    }

    private void onUploadFileSuccess(File originImageFile, String urlUploaded) {
        // 只解析原图的宽高
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are read, and no pixel memory is
        // allocated for the bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originImageFile.getPath(), opts);

        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;

        Map<String, String> params = new HashMap<>();
        params.put("width", String.valueOf(originWidth));
        params.put("height", String.valueOf(originHeight));
        params.put("filePath", urlUploaded);

        // A null callback means the upload still happens, but nothing is reported.
        if (callback != null){
            onResult(params, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while the activity finishes are dropped.
        if (!getActivity().isFinishing()) {
            LogUtil.d(TAG, "SelectAndUploadImgActionHandler::这是activity result回调");
            if (selectImageDialog != null) {
                selectImageDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void saveBitmap(Bitmap bm, File mFile) {
        // Deleting first ensures the stream writes a fresh file rather than over the old one.
        if (mFile.exists()) {
            mFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(mFile);
            // Quality 80 trades a smaller file for some detail; write errors are only printed, and
            // the file may then be left missing.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
