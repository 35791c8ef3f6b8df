/*
 * Provides one shared SyncTask, built on the first getInstance call and returned on every later
 * call. It also has a debug logger that writes only when DEBUG is true.
 */
package com.pridator.qdiary;

import android.util.Log;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.platform.SSyncTaskBase;

import java.util.List;

class SyncTask extends SSyncTaskBase {
    private static final String TAG = "SyncTask";
    private static final boolean DEBUG = false;

    private List<SRecord> mPushingList;

    private static SyncTask sInstance;
    static SyncTask getInstance() {
        if (sInstance == null)
            sInstance = new SyncTask();

        return sInstance;
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
