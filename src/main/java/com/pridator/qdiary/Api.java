/*
 * Subclass of SApiBase that only forwards its host activity to the base constructor; its log
 * helper stays silent because DEBUG is false.
 */
package com.pridator.qdiary;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SApiBase;

class Api extends SApiBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "Api";

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    Api(SActivityBase host) {
        super(host);
    }
}
