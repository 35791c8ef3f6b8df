package com.velsadex.slib.ad.business;

import android.app.Activity;

import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SHandler;

/**
 * Purchases through the billing service. Nothing is bought here: every purchase ends unpaid.
 */
public class SPaySdk extends SPaySdkBase {
    @Override
    public void purchase(Activity activity, String item, PurchaseCallback callback) {
        new SHandler().post(() -> callback.onResult(false));
    }
}
