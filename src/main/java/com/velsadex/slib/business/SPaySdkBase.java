package com.velsadex.slib.business;

import android.app.Activity;

import com.velsadex.slib.core.SApplication;

/**
 * The billing service an app builds with (SApplication.paySdkClass()).
 */
public abstract class SPaySdkBase {
    private static SPaySdkBase sInstance;

    public interface PurchaseCallback {
        void onResult(boolean paid);
    }

    /** The app's pay SDK, made on first use; null if it can't be made. */
    public static SPaySdkBase get() {
        if (sInstance == null) {
            try {
                sInstance = ((SApplication) SApplication.getInstance()).paySdkClass()
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return sInstance;
    }

    /** Whether payments can be taken now. */
    public abstract boolean canPay();

    public abstract void purchase(Activity activity, String item, PurchaseCallback callback);
}
