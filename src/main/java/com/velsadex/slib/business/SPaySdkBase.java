package com.velsadex.slib.business;

import android.app.Activity;

/**
 * The billing service an app builds with (SApplication.paySdkClass()).
 */
public abstract class SPaySdkBase {
    public interface PurchaseCallback {
        void onResult(boolean paid);
    }

    public abstract void purchase(Activity activity, String item, PurchaseCallback callback);
}
