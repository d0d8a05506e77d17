/*
 * Lets the user get a photo from the camera or the album, copies it into the upload directory and
 * reports the copy through OnSelectCallback. openCamera and openAlbum start the matching activity
 * through whichever of the fragment or the activity was given to the constructor. The host
 * forwards its results to onActivityResult, which matches the request code, copies the image,
 * deletes the camera's MediaStore row and, when a callback is set, calls one of its methods.
 * release drops the dialog and both host references, after which getContext returns null.
 */
package com.welvivik.driverapp.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a photo from the camera or the album (a chooser, or directly) and hands a copy of it, in
 * {@link #FILEPATH_UPLOAD}, to the callback. The host passes its onActivityResult calls to {@link #onActivityResult}.
 */
public class SelectImageDialog {

    /** Where the picked photos are copied for upload. */
    public static final String FILEPATH_UPLOAD = Environment.getExternalStorageDirectory().getPath() + "/driverapp/upload/";

    /**
     * onActivityResult uses these to tell its own results from the host's other requests, and
     * returns at once for any other code.
     */
    private static final int REQUEST_CAMERA = 0x3A1;
    private static final int REQUEST_ALBUM = 0x3A2;

    public interface OnSelectCallback {
        void onTakeAlbum(File imageFile);

        void onTakePicture(File imageFile);

        void onCancel();
    }

    private Fragment fragment;
    private Activity activity;
    private final OnSelectCallback callback;
    private AlertDialog dialog;
    /**
     * The MediaStore row the camera app writes into; it is kept from openCamera until the result
     * arrives, then deleted.
     */
    private Uri cameraUri;

    public SelectImageDialog(Fragment fragment, OnSelectCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public SelectImageDialog(Activity activity, OnSelectCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns null after release, or while the fragment has no activity.
     */
    private Context getContext() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /**
     * A fragment-started request returns its result to that fragment's onActivityResult, so the
     * fragment is the object that must forward it here.
     */
    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(getContext())
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Index 0 is the first item, the camera; any other index opens the album.
                        if (which == 0) {
                            openCamera();
                        } else {
                            openAlbum();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Only a cancel by back or outside tap reaches here; picking an item
                        // closes the list without calling onCancel.
                        if (callback != null) callback.onCancel();
                    }
                })
                .show();
    }

    public void openCamera() {
        // An empty ContentValues makes a new image row for the camera to fill; if the insert
        // returns null, a toast is shown and no activity starts.
        cameraUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (cameraUri == null) {
            Toast.makeText(getContext(), "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
    }

    public void openAlbum() {
        start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        Context context = getContext();
        // The camera result brings no data to read, so its source is the row made in openCamera;
        // the album puts the picked image's URI in the intent.
        Uri source = requestCode == REQUEST_CAMERA ? cameraUri : (data == null ? null : data.getData());
        // A non-OK result, no context, no source or a failed copy all leave file null, which is
        // reported as onCancel below.
        File file = resultCode == Activity.RESULT_OK && context != null ? copyToUploadDir(context, source) : null;
        // The row is deleted whether or not the copy worked, because the caller receives the copy
        // in the upload directory.
        if (requestCode == REQUEST_CAMERA && cameraUri != null && context != null) {
            context.getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
        if (callback == null) {
            return;
        }
        if (file == null) {
            callback.onCancel();
        } else if (requestCode == REQUEST_CAMERA) {
            callback.onTakePicture(file);
        } else {
            callback.onTakeAlbum(file);
        }
    }

    /**
     * Streams the content URI into a new file named after the current time in milliseconds plus
     * ".jpg"; if the directory can't be made, FileOutputStream throws and null is returned.
     */
    private static File copyToUploadDir(Context context, Uri source) {
        if (source == null) {
            return null;
        }
        File dir = new File(FILEPATH_UPLOAD);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // A zero-byte copy counts as failure, so a file is returned only if it holds data.
            return file.length() > 0 ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once the references are dropped, a result that is still forwarded here copies nothing and is
     * reported as onCancel.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        fragment = null;
        activity = null;
    }
}
