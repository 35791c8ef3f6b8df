package com.velsadex.slib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SApplication;

/**
 * The thank-you donation: a small purchase through the app's billing service.
 */
public class SDonateDlg {
    private static final String TAG = "SDonateDlg";
    private static final String ITEM = "donate";

    public interface Callback {
        void onResult(boolean paid);
    }

    public static boolean available() {
        return true;
    }

    public static void showDialog(Activity activity, Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.slib_donate_text)
                .setPositiveButton(R.string.slib_donate, (d, w) -> {
                    try {
                        SPaySdkBase sdk = ((SApplication) SApplication.getInstance()).paySdkClass()
                                .getDeclaredConstructor().newInstance();
                        sdk.purchase(activity, ITEM, callback::onResult);
                    } catch (ReflectiveOperationException e) {
                        Log.w(TAG, e);
                        callback.onResult(false);
                    }
                })
                .setNegativeButton(R.string.slib_cancel, null)
                .show();
    }
}
