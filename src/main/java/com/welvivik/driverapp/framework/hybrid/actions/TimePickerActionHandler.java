/*
 * Shows a date picker, and a time picker after it when the format contains "HH", then returns the
 * picked value to the page under "time" in the page's own format. The optional "time" param seeds
 * the pickers after being parsed with "type"; otherwise they start at the current time. startDate
 * and type are fields, so a call that omits them reuses the values from the previous call.
 */
package com.welvivik.driverapp.framework.hybrid.actions;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.welvivik.driverapp.framework.hybrid.NewWebviewFragment;
import com.welvivik.driverapp.framework.hybrid.SimpleActionHandler;
import com.welvivik.driverapp.utils.TimeUtil;
import com.welvivik.driverapp.widget.CustomDatePickerDialog;
import com.welvivik.driverapp.widget.CustomTimePickerDialog;
import com.welvivik.hybrid.XJsCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TimePickerActionHandler extends SimpleActionHandler {

    /**
     * These fields persist between calls, so a later call without "time" or "type" keeps the
     * earlier value.
     */
    private String startDate = "";
    private String type = "";

    public TimePickerActionHandler(NewWebviewFragment fragment) {
        super("showTimePicker", fragment);
    }

    @Override
    public void handleAction(@NonNull String actionName, @Nullable JSONObject param, @Nullable final XJsCallback callBack) {

        // The current time is the default, and it also stays in use when parsing the start date
        // fails.
        long currentTime = System.currentTimeMillis();
        if (param != null && param.has(KEY_PARAMS_TIME)) {
            startDate = param.optString(KEY_PARAMS_TIME);
        }

        if (param != null && param.has(KEY_PARAMS_TYPE)) {
            type = param.optString(KEY_PARAMS_TYPE);
        }

        if (!TextUtils.isEmpty(startDate)) {
            try {
                currentTime = TimeUtil.stringToLong(startDate, type);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The calendar supplies the initial year, month, day, hour and minute of both dialogs.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        final Map<String, String> resultParams = new HashMap<>();
        CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
                // A format without "HH" (none means "yyyy-MM-dd") finishes after the date is picked. Otherwise a 24-hour
                // time picker follows, and both parts are substituted into the format.
                if (TextUtils.isEmpty(type) || !type.contains("HH")) {
                    String result = (TextUtils.isEmpty(type) ? "yyyy-MM-dd" : type).replace("yyyy", String.valueOf(year))
                            .replace("MM", String.valueOf(getFormatTime(month + 1)))
                            .replace("dd", String.valueOf(getFormatTime(dayOfMonth)));
                    resultParams.put(KEY_PARAMS_TIME, result);
                    onResult(resultParams, callBack);
                } else {
                    CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The replacements are case-sensitive, so "MM" (month) and "mm"
                            // (minute) stay distinct. The month is 0-based from the picker, hence
                            // month + 1: a picked month 0 becomes "01".
                            String result = type.replace("yyyy", String.valueOf(year))
                                    .replace("MM", String.valueOf(getFormatTime(month + 1)))
                                    .replace("dd", String.valueOf(getFormatTime(dayOfMonth)))
                                    .replace("HH", String.valueOf(getFormatTime(hourOfDay)))
                                    .replace("mm", String.valueOf(getFormatTime(minute)));
                            resultParams.put(KEY_PARAMS_TIME, result);
                            onResult(resultParams, callBack);
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                    customTimePickerDialog.show();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        customDatePickerDialog.show();
    }

    private String getFormatTime(int number) {
        // Pads to two digits: 7 becomes "07" and 12 stays "12". The sign is not handled, but
        // picker values are never negative.
        return number < 10 ? String.format("0%s", number) : String.valueOf(number);
    }

    private static final String KEY_PARAMS_TIME = "time";
    private static final String KEY_PARAMS_TYPE = "type";
}
