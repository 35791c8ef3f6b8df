/*
 * Application subclass that initialises the GDT ad SDK with an app id read from manifest metadata.
 * onCreate first runs the base class setup, then stores the static instance, then calls initWith.
 * Any failure to read the id sends an empty string to the SDK.
 */
package com.velsadex.slib.ad.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.qq.e.comm.managers.GDTADManager;
import com.velsadex.slib.android.SApplicationBase;

public class SApplication extends SApplicationBase {
    private static final String TAG = "SAdApplication";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if(DEBUG) Log.i(TAG, msg);
    }

    private static final String AD_APP_ID = "com.velsadex.ad.tc.appid";

    /**
     * Set in onCreate, so getInstance() returns null until the application has been created.
     */
    private static SApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config(this);
    }

    private void config(Application application) {
        GDTADManager.getInstance().initWith(application, getAppId(application));
    }

    private static String getAppId(Application application) {
        try {
            ApplicationInfo app = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String appId = bundle == null ? null : bundle.getString(AD_APP_ID);
            // The first character is dropped. A stored value "Xabc" yields "abc", while a
            // one-character or missing value falls through to "".
            if (appId != null && appId.length() > 1) {
                appId = appId.substring(1);
                log("appId: ***");
                return appId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
        }
        return "";
    }

    public static SApplication getInstance() {
        return instance;
    }
}
