/*
 * Parses date strings into year, month and day and shows the platform date picker on them, with
 * optional bounds. The pick is handed back with a zero-based month.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * A date picker on dates written as by STimestamp.getConfigDateString (year, month, day).
 */
public class SDatePicker {
    public interface OnDateSetListener {
        /** month0: 0 is January. */
        void onDateSet(int year, int month0, int day);
    }

    /** minDate and maxDate (either may be null) bound the pick. */
    public static void showDialog(Activity activity, String date, String minDate, String maxDate,
                                  OnDateSetListener listener) {
        // Subtracts 1 from d[1] because the dialog takes months from 0.
        int[] d = parse(date);
        DatePickerDialog dialog = new DatePickerDialog(activity,
                (view, year, month, day) -> listener.onDateSet(year, month, day), d[0], d[1] - 1, d[2]);
        if (minDate != null) dialog.getDatePicker().setMinDate(millis(parse(minDate)));
        if (maxDate != null) dialog.getDatePicker().setMaxDate(millis(parse(maxDate)));
        dialog.show();
    }

    private static int[] parse(String date) {
        // Splits on runs of non-digits, so "2026-12-17" gives 2026, 12 and 17; text with fewer
        // than three numbers throws.
        String[] parts = date.split("\\D+");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    private static long millis(int[] d) {
        Calendar c = Calendar.getInstance();
        // Returns noon local time on that date, in milliseconds, as the bound.
        c.set(d[0], d[1] - 1, d[2], 12, 0, 0);
        return c.getTimeInMillis();
    }
}
