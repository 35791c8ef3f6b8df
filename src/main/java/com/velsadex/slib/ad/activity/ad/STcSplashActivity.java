package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;

import com.qq.e.comm.managers.GDTADManager;

/**
 * The splash ad of the Tencent ad SDK, which shows it in its own screen and answers the host as
 * request 10002.
 */
public class STcSplashActivity {
    /** Returns false when the SDK has no splash ad to show. */
    public static boolean tryShowAd(Activity host, String serverFlags) {
        return GDTADManager.getInstance().hasSplashAd();
    }
}
