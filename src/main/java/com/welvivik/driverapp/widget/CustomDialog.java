/*
 * Builds and shows a non-cancelable AlertDialog from values fixed at construction, and passes its
 * button taps to an optional listener. Each public constructor delegates to the private one and
 * leaves either the message or the content view null. Each click handler reads the listener field
 * at tap time, so the listener may be set before or after showDialog. release closes the dialog
 * made by the latest showDialog.
 */
package com.welvivik.driverapp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * A confirmation dialog: optional title, a message (or an input field), a positive button and,
 * when its text is not null, a negative one.
 */
public class CustomDialog {

    public interface OnDialogListener {
        void dialogPositiveListener();

        void dialogNegativeListener();
    }

    private final Context context;
    private final String title;
    private final String message;
    private final View contentView;
    private final String positiveText;
    private final String negativeText;
    private OnDialogListener listener;
    private AlertDialog dialog;

    public CustomDialog(Context context, String message, String positiveText, String negativeText) {
        this(context, null, message, null, positiveText, negativeText);
    }

    public CustomDialog(Context context, String title, String message, String positiveText, String negativeText) {
        this(context, title, message, null, positiveText, negativeText);
    }

    /** A dialog asking for input: the title is the prompt, the field is the content. */
    public CustomDialog(Context context, String title, EditText editText, String positiveText, String negativeText) {
        this(context, title, null, editText, positiveText, negativeText);
    }

    /**
     * Common target of the public constructors; no public caller passes both a message and a
     * content view, but both would be applied if both were set.
     */
    private CustomDialog(Context context, String title, String message, View contentView, String positiveText, String negativeText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.contentView = contentView;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /**
     * Returns this so the call chains, e.g. new CustomDialog(ctx, msg, "OK",
     * null).setOnDiaLogListener(l).showDialog().
     */
    public CustomDialog setOnDiaLogListener(OnDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves no title area, while for the message only null is skipped,
        // so an empty message string is still set.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }
        // Back and outside touches don't close it, so it closes through a button tap or release.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.dialogPositiveListener();
                }
            }
        });
        // A null negative text gives a one-button notice dialog.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.dialogNegativeListener();
                    }
                }
            });
        }
        // Each call builds a new dialog and replaces the field, so release acts only on the latest
        // one.
        dialog = builder.create();
        dialog.show();
    }

    /** Closes the dialog if it is showing. */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared whether or not it was showing, so a second release does nothing.
        dialog = null;
    }
}
