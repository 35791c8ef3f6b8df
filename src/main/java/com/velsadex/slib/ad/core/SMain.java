package com.velsadex.slib.ad.core;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.activity.SAdActivityBase;
import com.velsadex.slib.activity.SMainCallback;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.business.SAdController;

/**
 * The app's main part with ads: opens the splash screen (SAdActivity) when the app comes to the
 * foreground, unless ads are forbidden, the screen wants none or is the splash itself.
 */
public class SMain implements SMainCallback {
    private static final SMain sInstance = new SMain();

    public static SMain getInstance() {
        return sInstance;
    }

    @Override
    public boolean showSplash(Activity host) {
        if (SAdController.getInstance().adCtrlForbidden() || host instanceof SAdActivityBase
                || host instanceof SAdController.SNoAds && ((SAdController.SNoAds) host).eligible())
            return false;
        // The splash runs the password check and passes on its result.
        host.startActivityForResult(new Intent(host, SAdActivity.class), SPasswordActivity.REQUEST_CHECK);
        return true;
    }
}
