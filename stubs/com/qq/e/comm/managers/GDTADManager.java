// Stand-in for the Tencent GDT ad SDK's manager: remembers the app id it is started with and never has an ad.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager sInstance = new GDTADManager();

    private String mAppId;

    public static GDTADManager getInstance() {
        return sInstance;
    }

    /** Returns whether appId is non-empty. */
    public boolean initWith(Context context, String appId) {
        mAppId = appId;
        return appId != null && !appId.isEmpty();
    }

    /** Always false: this stand-in never has an ad. */
    public boolean hasSplashAd() {
        return false;
    }
}
