package com.welvivik.driverapp.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog shown while requests run. Requests sharing one indicator are counted:
 * the dialog stays until the last of them has ended.
 */
public class ProgressDialogIndicator {
    private Context context;
    private ProgressDialog dialog;
    private String message = "请稍候...";
    private int running;

    public ProgressDialogIndicator(Context context) {
        this.context = context;
    }

    public void setProgressMessage(String message) {
        this.message = message;
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public void onProgressStart() {
        running++;
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void onProgressEnd() {
        if (running > 0) {
            running--;
        }
        if (running == 0) {
            dismiss();
        }
    }

    /** Closes the dialog for good (the screen is going away). */
    public void release() {
        running = 0;
        dismiss();
        dialog = null;
        context = null;
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}
