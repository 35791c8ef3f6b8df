// Stand-in for the ad SDK's logger: logs a Throwable with android.util.Log.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public class tu {
    private static final String TAG = "tu";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
