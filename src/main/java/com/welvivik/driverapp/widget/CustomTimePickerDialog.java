package com.welvivik.driverapp.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A time picker that reports the time only when "确定" is tapped (never on cancel or dismiss).
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private TimePicker timePicker;
    private int hourOfDay;
    private int minute;

    public CustomTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, null, hourOfDay, minute, is24HourView);
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onTimeSet(timePicker, CustomTimePickerDialog.this.hourOfDay, CustomTimePickerDialog.this.minute);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.timePicker = view;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
