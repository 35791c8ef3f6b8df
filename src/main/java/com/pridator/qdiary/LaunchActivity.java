/*
 * Gives MainActivity as the main activity class for the SLaunchActivityBase logic, and adds only a
 * log helper gated by DEBUG.
 */
package com.pridator.qdiary;

import android.util.Log;

import com.velsadex.slib.activity.SLaunchActivityBase;

public class LaunchActivity extends SLaunchActivityBase {
    private static final String TAG = "LaunchActivity";
    private static final boolean DEBUG = false;

    @Override
    public Class<?> mainActivityClass() {
        return MainActivity.class;
    }

    static private void log(String s) {
        if (DEBUG) {
            Log.i(TAG, "[BBB] " + (s == null ? "null" : s));
        }
    }
}
