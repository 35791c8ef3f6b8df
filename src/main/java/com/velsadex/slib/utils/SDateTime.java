package com.velsadex.slib.utils;

import com.velsadex.slib.calendar.STimestamp;

public final class SDateTime {
    private SDateTime() {
    }

    /** Now, in seconds. */
    public static long getEpochTime() {
        return STimestamp.getCurEpoch();
    }

    /** The local day number of an epoch (seconds). */
    public static int getDepoch(long epoch) {
        return STimestamp.getDepoch(epoch);
    }
}
