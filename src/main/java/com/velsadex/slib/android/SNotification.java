package com.velsadex.slib.android;

import android.content.Context;

import com.velsadex.slib.info.SConfigsBase;

/**
 * The user's switch for the app's reminders (on by default).
 */
public class SNotification {
    private static final String KEY = "NOTIFY_ENABLED";

    public static void setEnabled(Context context, boolean enabled) {
        SConfigsBase.put(KEY, enabled);
    }

    public static boolean isEnabled(Context context) {
        return SConfigsBase.get(KEY, true);
    }
}
