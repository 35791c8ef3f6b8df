/*
 * Plain holder of writing statistics: entry count, last record time, days written and word total,
 * starting at zero or STimestamp.NULL().
 */
package com.pridator.qdiary;

import com.velsadex.slib.calendar.STimestamp;

class Stat {
    private static final boolean DEBUG = false;
    private static final String TAG = "Stat";

    int diaryNumber;
    long lastRecordTime;
    int writeDays;
    int wordCount;

    Stat() {
        diaryNumber = 0;
        lastRecordTime = STimestamp.NULL();
        writeDays = 0;
        wordCount = 0;
    }

    private static void log(String msg) {
    }
}
