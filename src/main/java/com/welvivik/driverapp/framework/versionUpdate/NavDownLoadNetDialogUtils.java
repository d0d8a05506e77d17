/*
 * Builds a two-button dialog from a layout. The yes button closes it and then notifies the
 * callback registered through setOnDialogClickListener, while cancel only closes it. The callback
 * is read when the button is tapped, so it may be set after the dialog is built.
 */
package com.welvivik.driverapp.framework.versionUpdate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvivik.driverapp.R;

public class NavDownLoadNetDialogUtils {
    private OnDialogClickListener mOnDialogClickListener;

    public Dialog getNetAlertDialog(Context context) {
        // Returns the dialog without showing it, so the caller must call show().
        final Dialog changeNetDialog = new Dialog(context, R.style.myDialog);
        View changeNetView = View.inflate(context, R.layout.layout_dialog_choosenet, null);
        TextView tvYes = changeNetView.findViewById(R.id.tv_yes);
        TextView tvCancel = changeNetView.findViewById(R.id.tv_cancel);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the callback runs with the dialog already closed.
                // With no listener set, the tap just closes it.
                changeNetDialog.dismiss();
                if (mOnDialogClickListener != null) {
                    mOnDialogClickListener.confirm();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never reaches the listener, since the interface has only a confirm hook.
                changeNetDialog.dismiss();
            }
        });
        changeNetDialog.setContentView(changeNetView);
        return changeNetDialog;
    }


    /**
     * Replaces any earlier listener. Passing null makes the yes button only dismiss.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }


    public interface OnDialogClickListener {
        void confirm();
    }
}
