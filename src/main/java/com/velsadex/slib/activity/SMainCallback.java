package com.velsadex.slib.activity;

import android.app.Activity;

/**
 * What SActivityBase asks of the app's main part (SActivityBase.sMainCb) when the app comes to the
 * foreground.
 */
public interface SMainCallback {
    /**
     * Opens the splash screen over host, which gets its result as request
     * SPasswordActivity.REQUEST_CHECK. Returns false when no splash may show.
     */
    boolean showSplash(Activity host);
}
