/*
 * Pins STimestamp's day and clock arithmetic to local time. Each test switches the default time
 * zone to Asia/Shanghai (UTC+8) and restores it afterwards, so the expected numbers do not depend
 * on the machine. Epochs are seconds; a depoch counts local days from 1970-01-01.
 */
package com.velsadex.slib.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class STimestampTest {
    private TimeZone mZone;
    /** 2000-01-01 00:00 in Shanghai (UTC+8). */
    private static final long Y2K = 946684800L - 8 * 3600;

    @Before
    public void setUp() {
        // The zone in use is saved so tearDown can restore it for later tests in the same JVM.
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void epochAndDepochAreLocal() {
        // 30 years of 365 days plus the 7 leap days from 1972 to 1996 gives 10957.
        assertEquals(10957, STimestamp.getDepoch(2000, 1, 1));
        assertEquals(0, STimestamp.getDepoch(1970, 1, 1));
        assertEquals(Y2K, STimestamp.getDayBeginEpoch(10957));
        assertEquals(10957, STimestamp.getDepoch(Y2K));
        // The last second of the day still belongs to day 10957; one second before midnight falls
        // on 10956.
        assertEquals(10957, STimestamp.getDepoch(Y2K + 86399));
        assertEquals(10956, STimestamp.getDepoch(Y2K - 1));
        assertEquals(STimestamp.getDepoch(STimestamp.getCurEpoch()), STimestamp.getDepoch());
        assertEquals(1, STimestamp.getTime(Y2K).getDay());
        assertEquals("2000-01-01", STimestamp.getDateString(Y2K, false));
        assertEquals("2000-01-01", STimestamp.getConfigDateString(Y2K + 86399));
        assertEquals("2000-01", STimestamp.getYearMonthString(Y2K, false));
        assertEquals("Sat", STimestamp.getWeekdayString(Y2K, false));
        assertEquals("1999-12-31", STimestamp.getDepochDateString(10956, false));
        assertEquals("Jan", STimestamp.getDepMonthString(10957));
    }

    @Test
    public void clockAndMonthBegin() {
        long t = Y2K + 9 * 3600 + 5 * 60 + 59;
        // 9 × 60 + 5 = 545 minutes past midnight; the 59 seconds are dropped.
        assertEquals(545, STimestamp.getClock(t));
        assertEquals("09:05", STimestamp.getClockString(545));
        // One second before Y2K is 23:59:59, which is clock 1439.
        assertEquals("23:59", STimestamp.getClockString(STimestamp.getClock(Y2K - 1)));

        int mar1 = STimestamp.getDepoch(2024, 3, 1);
        assertEquals(mar1, STimestamp.getMonthBeginDepoch(STimestamp.getDepoch(2024, 3, 31)));
        assertEquals(mar1, STimestamp.getMonthBeginDepoch(mar1));
        // 2024 is a leap year, so February 1 to March 1 is 29 days.
        assertEquals(29, mar1 - STimestamp.getDepoch(2024, 2, 1));
        // the next month's begin, as DataController.monthHasRecord finds it
        assertEquals(mar1, STimestamp.getMonthBeginDepoch(STimestamp.getDepoch(2024, 2, 1) + 31));
        assertEquals("2024-03", STimestamp.getDepYearMonthString(mar1, false));
    }

    @Test
    public void nullMarkers() {
        assertTrue(STimestamp.ISNULL(STimestamp.NULL()));
        assertTrue(STimestamp.isDepNull(STimestamp.depNull()));
        assertFalse(STimestamp.ISNULL(0));
        assertFalse(STimestamp.isDepNull(0));
        assertTrue(STimestamp.isDepNull(STimestamp.getDepoch(STimestamp.NULL())));
        assertTrue(STimestamp.ISNULL(STimestamp.getDayBeginEpoch(STimestamp.depNull())));
        assertTrue(STimestamp.isDepNull(STimestamp.getMonthBeginDepoch(STimestamp.depNull())));
        assertEquals("", STimestamp.getDateString(STimestamp.NULL(), false));
        assertEquals("", STimestamp.getClockString(STimestamp.getClock(STimestamp.NULL())));
        assertEquals("", STimestamp.getDepochDateString(STimestamp.depNull(), false));
    }
}
