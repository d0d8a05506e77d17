package com.welvivik.driverapp.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A time picker that reports the time only when "确定" is tapped (never on cancel or dismiss).
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener listener;
    private TimePicker timePicker;
    private int hourOfDay;
    private int minute;

    public CustomTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, null, hourOfDay, minute, is24HourView);
        this.listener = listener;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    /** "确定" (from Android 8 its button calls this directly, not the listener set on it). */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            listener.onTimeSet(timePicker, hourOfDay, minute);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.timePicker = view;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
