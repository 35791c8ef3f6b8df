/*
 * Shows the platform time picker at the given hour and minute and passes the chosen time to the
 * listener.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;

/**
 * A time picker.
 */
public class STimePickerDlg {
    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    public static void showDialog(Activity activity, int hour, int minute, OnTimeSetListener listener) {
        // The 12- or 24-hour face follows the device setting.
        new TimePickerDialog(activity, (view, h, m) -> listener.onTimeSet(h, m), hour, minute,
                DateFormat.is24HourFormat(activity)).show();
    }
}
