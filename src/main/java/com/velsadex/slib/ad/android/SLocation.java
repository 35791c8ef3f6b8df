/*
 * Gets one coarse location fix from the network provider and reports it through a Callback.
 * start() first takes the provider's last known location and only registers mListener on the main
 * looper when there is none. Either way located() stores the fix, removes the listener and moves
 * mState to 2, and getLocInfo() formats the stored fix.
 */
package com.velsadex.slib.ad.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One location fix at a time. States: 0 idle, 1 locating, 2 located.
 */
public class SLocation {
    public interface Callback {
        void onStateChanged(int state, String extra);
    }

    private final Activity mActivity;
    private final LocationManager mManager;
    /**
     * 0 idle, 1 waiting for a fix, 2 a fix is stored; stop() only turns 1 back to 0.
     */
    private int mState;
    /**
     * The last fix; it stays after stop(), and a later fix replaces it.
     */
    private Location mLocation;
    private Callback mCallback;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            located(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public SLocation(Activity activity) {
        mActivity = activity;
        mManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True without a location service or the permission to use it. */
    public boolean disabled() {
        return mManager == null || mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    public int getState() {
        return mState;
    }

    /** format: {F} the place (its coordinates), {T} the time of the fix. Empty until located. */
    public String getLocInfo(String format) {
        if (mLocation == null) return "";
        // Locale.US keeps a decimal point in any device language, e.g. latitude 51.50735 prints as
        // 51.5074; the time uses the device's short time format.
        return format.replace("{F}", String.format(Locale.US, "%.4f, %.4f", mLocation.getLatitude(), mLocation.getLongitude()))
                .replace("{T}", DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(mLocation.getTime())));
    }

    @SuppressLint("MissingPermission")
    public void start(Callback callback, int flags) {
        // Nothing is reported when disabled, so the callback never hears state 1.
        if (disabled()) return;
        mCallback = callback;
        mState = 1;
        callback.onStateChanged(1, null);
        // A cached fix of any age is taken at once, and the callback then gets state 1 and state 2
        // within this call.
        Location last = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null)
            located(last);
        else
            mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
    }

    public void stop() {
        mManager.removeUpdates(mListener);
        if (mState == 1) mState = 0;
    }

    private void located(Location location) {
        // Updates were requested with no minimum time or distance, so removing the listener here
        // makes each start() yield a single fix.
        mManager.removeUpdates(mListener);
        mLocation = location;
        mState = 2;
        if (mCallback != null) mCallback.onStateChanged(2, getLocInfo("{F}"));
    }
}
