/*
 * Converts between epoch seconds, day numbers and minute-of-day clocks, and formats them as text.
 * Day numbers are computed from calendar dates in UTC, so each date is a whole multiple of DAY_MS.
 * getDepoch(epoch) and getDayBeginEpoch(depoch) move between that and the local zone by matching
 * year, month and day, not by adding an offset. All text goes through format(), which uses
 * Locale.US patterns in the default time zone and turns the null epoch into "".
 */
package com.velsadex.slib.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time in the device's local time zone. An epoch is seconds since 1970-01-01 00:00 UTC, a depoch
 * is a day number (0 is 1970-01-01, 10957 is 2000-01-01) and a clock is the minutes of a day.
 * A null input gives "" for text and the null markers for numbers.
 */
public final class STimestamp {
    /**
     * Long.MIN_VALUE is the null epoch; each method checks for it before multiplying by 1000,
     * since that product would overflow a long.
     */
    private static final long NULL_EPOCH = Long.MIN_VALUE;
    private static final int NULL_DEPOCH = Integer.MIN_VALUE;
    private static final long DAY_MS = 86400000L;

    private STimestamp() {
    }

    public static long NULL() {
        return NULL_EPOCH;
    }

    public static boolean ISNULL(long epoch) {
        return epoch == NULL_EPOCH;
    }

    public static int depNull() {
        return NULL_DEPOCH;
    }

    public static boolean isDepNull(int depoch) {
        return depoch == NULL_DEPOCH;
    }

    public static long getCurEpoch() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Today. */
    public static int getDepoch() {
        return getDepoch(getCurEpoch());
    }

    public static int getDepoch(long epoch) {
        if (ISNULL(epoch)) return NULL_DEPOCH;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epoch * 1000L);
        // Takes the local date of the instant, so near midnight the depoch follows the device's
        // zone, not UTC.
        return getDepoch(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static int getDepoch(int year, int month1to12, int day) {
        Calendar c = utc();
        c.set(year, month1to12 - 1, day);
        // The division is exact because c is at UTC midnight: 2000-01-01 gives 946684800000 /
        // 86400000 = 10957.
        return (int) (c.getTimeInMillis() / DAY_MS);
    }

    public static long getDayBeginEpoch(int depoch) {
        if (isDepNull(depoch)) return NULL_EPOCH;
        Calendar u = utc();
        // depoch * DAY_MS is done in long arithmetic because DAY_MS is a long, so the int day
        // number cannot overflow here.
        u.setTimeInMillis(depoch * DAY_MS);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond that getInstance() fills from
        // now, so the result is local midnight; in UTC+8, depoch 10957 gives 946656000.
        c.clear();
        c.set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis() / 1000L;
    }

    public static int getMonthBeginDepoch(int depoch) {
        if (isDepNull(depoch)) return NULL_DEPOCH;
        Calendar u = utc();
        u.setTimeInMillis(depoch * DAY_MS);
        // Steps back to day 1 of the same month: depoch 10970 (2000-01-14) gives 10970 - 14 + 1 =
        // 10957.
        return depoch - u.get(Calendar.DAY_OF_MONTH) + 1;
    }

    /** Minutes of the day. */
    public static int getClock(long epoch) {
        // Returns the null depoch marker, which getClockString treats as no clock.
        if (ISNULL(epoch)) return NULL_DEPOCH;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epoch * 1000L);
        // A local time of 09:05 gives 9 * 60 + 5 = 545.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** "09:05" */
    public static String getClockString(int clock) {
        if (isDepNull(clock)) return "";
        // 545 gives 545 / 60 = 9 and 545 % 60 = 5, so the text is "09:05".
        return String.format(Locale.US, "%02d:%02d", clock / 60, clock % 60);
    }

    /** "2026-12-17", or in full "Dec 17, 2026". */
    public static String getDateString(long epoch, boolean full) {
        return format(epoch, full ? "MMM d, yyyy" : "yyyy-MM-dd");
    }

    /** "2026-12", or in full "December 2026". */
    public static String getYearMonthString(long epoch, boolean full) {
        return format(epoch, full ? "MMMM yyyy" : "yyyy-MM");
    }

    /** "Thu", or in full "Thursday". */
    public static String getWeekdayString(long epoch, boolean full) {
        return format(epoch, full ? "EEEE" : "EEE");
    }

    /** The "yyyy-MM-dd" text the date picker takes. */
    public static String getConfigDateString(long epoch) {
        return format(epoch, "yyyy-MM-dd");
    }

    public static String getDepochDateString(int depoch, boolean full) {
        return getDateString(getDayBeginEpoch(depoch), full);
    }

    public static String getDepYearMonthString(int depoch, boolean full) {
        return getYearMonthString(getDayBeginEpoch(depoch), full);
    }

    /** The month's short name, "Dec". */
    public static String getDepMonthString(int monthDepoch) {
        return format(getDayBeginEpoch(monthDepoch), "MMM");
    }

    public static Time getTime(long epoch) {
        int day = NULL_DEPOCH;
        if (!ISNULL(epoch)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(epoch * 1000L);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        return new Time(day);
    }

    /** Parts of a local time. */
    public static final class Time {
        private final int mDay;

        private Time(int day) {
            mDay = day;
        }

        /** Day of the month, 1 to 31. */
        public int getDay() {
            return mDay;
        }
    }

    private static String format(long epoch, String pattern) {
        if (ISNULL(epoch)) return "";
        // Builds a new formatter on each call; Locale.US keeps month and weekday names in English
        // whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(epoch * 1000L));
    }

    private static Calendar utc() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing every field makes a later set() of year, month and day land on UTC midnight.
        c.clear();
        return c;
    }
}
