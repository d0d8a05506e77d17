/*
 * Builds a DatePickerDialog with no callback of its own and replaces both of its buttons. The
 * given listener is called only from "确定", with the picker's current values, and "取消" only closes
 * the dialog.
 */
package com.welvivik.driverapp.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * A date picker that reports the date only when "确定" is tapped (never on cancel or dismiss).
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, null, year, monthOfYear, dayOfMonth);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker picker = getDatePicker();
                // Clearing focus commits a value still being typed into a picker field, so the
                // date read next includes it.
                picker.clearFocus();
                if (listener != null) {
                    // The month is zero-based, as DatePicker reports it, so January is 0.
                    listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
