/*
 * Sells in-app items through BillingService, whose readiness decides canPay().
 */
package com.velsadex.slib.ad.business;

import android.app.Activity;

import com.velsadex.slib.business.SPaySdkBase;

import store.billing.BillingService;

/**
 * Purchases through the app store's billing service (BillingService).
 */
public class SPaySdk extends SPaySdkBase {
    @Override
    public boolean canPay() {
        return BillingService.isReady();
    }

    @Override
    public void purchase(Activity activity, String item, PurchaseCallback callback) {
        // Of BillingService's two result values, only the paid flag reaches the callback.
        BillingService.purchase(activity, item, (it, paid) -> callback.onResult(paid));
    }
}
