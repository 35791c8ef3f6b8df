package com.velsadex.slib.login;

import android.app.Activity;
import android.util.Log;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.widget.STipTextView;

/**
 * Requests to the account service. Answers come later, on the main thread.
 */
public class SLoginApi {
    private static final String TAG = "SLoginApi";
    private static final int ERR_NO_SERVICE = -1;

    public interface EventHandler {
        void onDone(String compileTime);
        void onError(int code, String reason);
    }

    /** Shows msgRes in tip; detail goes to the log. */
    public static void showError(Activity activity, STipTextView tip, int msgRes, String detail) {
        Log.i(TAG, "error: " + detail);
        tip.show(activity.getString(msgRes));
    }

    /** The message for an error code, 0 when there is none. */
    public static int getErrorMsgRes(int code) {
        return 0;
    }

    /** Asks the service to mail a verification code to email. */
    public static void getVcode(Activity activity, String email, boolean forReset, EventHandler handler) {
        fail(handler);
    }

    /** Runs cmd (e.g. "UNLCK") for the account email, proved by vcode; nonce makes the request unique. */
    public static void productCmd(Activity activity, String email, String vcode, String cmd, String nonce,
                                  EventHandler handler) {
        fail(handler);
    }

    /** Sends the account's settings (JSON) up. */
    public static void uploadParams(String params) {
        Log.i(TAG, "uploadParams: no account service");
    }

    private static void fail(EventHandler handler) {
        new SHandler().post(() -> handler.onError(ERR_NO_SERVICE, "no account service"));
    }
}
