/*
 * Base Application that installs MultiDex as soon as the base context is attached. In onCreate it
 * starts Flurry with log output enabled, using the key read from the manifest metadata entry
 * "FLURRY_APIKEY". If the entry is missing, too short or unreadable, Flurry is built with an empty
 * key.
 */
package com.velsadex.slib.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class SApplicationBase extends Application {
    private static final String TAG = "SApplication";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if(DEBUG) Log.i(TAG, msg);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext runs before onCreate, so classes in secondary dex files
        // load during every later setup step.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String flurryId = getFlurryId(this);
        // Only a masked placeholder is logged, so the key itself never reaches logcat.
        log("Flurry ID: ***");
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, flurryId);
    }

    private static String getFlurryId(Application application) {
        try {
            ApplicationInfo app = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String flurryId = bundle == null ? null : bundle.getString("FLURRY_APIKEY");
            // Values of one character are rejected like missing ones. Unlike the ad app id, the
            // key is used unchanged.
            if (flurryId != null && flurryId.length() > 1)
                return flurryId;
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
        }
        return "";
    }
}
