/*
 * Requests runtime permissions under a fixed request code and reads the answer back. request()
 * asks only for those not yet granted, and onRequestPermissionsResult() reduces the answer to one
 * flag.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions.
 */
public class SPermissions {
    private static final String TAG = "SPermissions";
    public static final int REQUEST_CODE = 10001;

    /** Asks for those of permissions not granted yet; returns whether it asked. */
    public static boolean request(Activity activity, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions)
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        // false means nothing is pending, so the caller can go on at once instead of waiting for a
        // result.
        if (missing.isEmpty()) return false;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return true;
    }

    /** Logs what was denied; returns whether everything asked was granted. */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                     int[] grantResults) {
        boolean granted = true;
        // grantResults pairs index by index with permissions, and any one denial makes the result
        // false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                Log.i(TAG, "denied: " + permissions[i]);
            }
        }
        return granted;
    }
}
