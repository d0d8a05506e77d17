/*
 * Shows a two-choice dialog for picking a type and reports the choice to a listener as 1 or 2. The
 * constructor only creates the styled Dialog. showDialog() inflates a fresh layout, wires both
 * options and shows it. It and setOnDiaLogListener both return this for chaining. Each click
 * cancels the dialog before calling the listener. release() cancels and drops the dialog, so
 * showDialog() must not be called after it.
 */
package com.welvivik.driverapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welvivik.driverapp.R;

public class SelectWoTypeDialog {

    private Dialog dialog;
    private LayoutInflater inflater;

    private View dialogView;

    private OnDialogListener onDialogListener;

    public SelectWoTypeDialog(Context context) {
        dialog = new Dialog(context, R.style.myDialog);
        inflater = LayoutInflater.from(context);
    }

    public SelectWoTypeDialog showDialog() {

        // A new view is inflated on every call and replaces the previous content.
        View view = inflater.inflate(R.layout.layout_selectwotype_dialog, null);
        View ll_wotype_jinzhan = view.findViewById(R.id.ll_wotype_jinzhan);
        View ll_wotype_waichu = view.findViewById(R.id.ll_wotype_waichu);
        ll_wotype_jinzhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // The listener is read at click time, so it may be set after showDialog().
                if (onDialogListener != null) {
                    onDialogListener.dialogWotypeListener(1);
                }
            }
        });

        ll_wotype_waichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (onDialogListener != null) {
                    onDialogListener.dialogWotypeListener(2);
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Avoids calling show() again while the dialog is visible; the content has already been
        // replaced.
        if (!dialog.isShowing()) {
            dialog.show();
        }

        return this;
    }

    public SelectWoTypeDialog setOnDiaLogListener(OnDialogListener onDiaLogListener) {
        this.onDialogListener = onDiaLogListener;
        return this;
    }

    public void release() {
        if (this.dialog != null) {
            this.dialog.cancel();
        }
        this.dialog = null;
    }

    public interface OnDialogListener {
        void dialogWotypeListener(int type);
    }
}
