/*
 * Asks the user in an alert whether to donate. The positive button starts a purchase of the item
 * "donate" through the current pay SDK, then shows a toast and passes the result to the callback.
 */
package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.business.SPaySdkBase;

/**
 * The thank-you donation: a small purchase through the app's pay SDK.
 */
public class SDonateDlg {
    private static final String ITEM = "donate";

    public interface Callback {
        void onResult(boolean paid);
    }

    /** Whether the pay SDK can take payments. */
    public static boolean available() {
        SPaySdkBase sdk = SPaySdkBase.get();
        // Returns false both when no pay SDK is set and when the SDK reports it cannot pay.
        return sdk != null && sdk.canPay();
    }

    public static void showDialog(Activity activity, Callback callback) {
        // Cancel only closes the dialog; the callback runs only after a purchase attempt.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.slib_donate_text)
                .setPositiveButton(R.string.slib_donate, (d, w) -> SPaySdkBase.get().purchase(activity, ITEM, paid -> {
                    Toast.makeText(activity, paid ? R.string.slib_donate_paid : R.string.slib_donate_unpaid,
                            Toast.LENGTH_SHORT).show();
                    callback.onResult(paid);
                }))
                .setNegativeButton(R.string.slib_cancel, null)
                .show();
    }
}
