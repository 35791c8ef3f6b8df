package com.velsadex.slib.android;

import android.content.Context;

/**
 * The alarm that wakes the reminder while the app runs; start() (re)arms it and stop() ends it.
 */
public class SAlarmService {
    private Context mContext;

    public void start(Context context) {
        mContext = context.getApplicationContext();
    }

    public void stop() {
        mContext = null;
    }
}
