package com.velsadex.slib.platform;

import android.app.Activity;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.calendar.STimestamp;

/**
 * The app's requests that would go to a server, answered on this device.
 */
public class SApiBase {
    public interface TimestampCallback {
        void onTimestamp(int timestamp);
    }

    protected final SActivityBase mHost;

    public SApiBase(SActivityBase host) {
        mHost = host;
    }

    /** The time now, in epoch seconds, from the device's clock. */
    public void getTimestamp(TimestampCallback callback) {
        callback.onTimestamp((int) STimestamp.getCurEpoch());
    }

    /** Likes today's picture, or takes the like back; true when done. */
    public boolean todayToggleLike(Activity activity, SToday today) {
        today.toggleLike();
        return true;
    }
}
