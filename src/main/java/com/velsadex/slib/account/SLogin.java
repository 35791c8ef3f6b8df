/*
 * Shows the stored account in a screen's account row and runs sign-in by e-mail and mailed code
 * through SLoginApi. init keeps the settings callback and wires the row's tap; onResume and show
 * refresh the row from a freshly loaded SUserAcc. openSignIn builds the dialog, whose two buttons
 * call SLoginApi through handler, and handler turns a JSON parse failure into a network error. On
 * success signedIn saves the e-mail and token, then hands any settings JSON to the callback and to
 * each live SActivityBase.
 */
package com.velsadex.slib.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLoginApi;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.STipTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in of the account: the screen's account row (slib_acc_lay_login with slib_acc_iv_avatar and
 * slib_acc_tv_name) shows it, and a tap while signed out opens the sign-in dialog (e-mail and the
 * code the service mails). On sign-in the account's settings come down to init()'s callback and
 * to every screen's onAccParamsUpdated.
 */
public class SLogin {
    /**
     * Receives the account's settings JSON at sign-in, before the screens get it.
     */
    public interface ParamsCallback {
        void onParams(String params);
    }

    /**
     * The success step of a request; a JSONException it throws is reported through the handler's
     * onError.
     */
    private interface Done {
        void run(String answer) throws JSONException;
    }

    /**
     * Static, so the last init wins; when it is null only the screens hear of new settings.
     */
    private static ParamsCallback sParamsCallback;

    /**
     * Needs the content view set first, or the row is not found and gets no listener.
     */
    public static void init(Activity activity, int defAvatarRes, ParamsCallback callback) {
        SUserAcc.setDefAvatar(defAvatarRes);
        sParamsCallback = callback;
        View row = activity.findViewById(R.id.slib_acc_lay_login);
        if (row != null)
            row.setOnClickListener(v -> {
                // While signed in a tap does nothing, so the dialog only opens for a signed-out
                // account.
                if (!signedIn()) openSignIn(activity);
            });
    }

    public static void onResume(Activity activity) {
        // Size and format are passed as null; show does not read them.
        show(activity.findViewById(R.id.slib_acc_iv_avatar), activity.findViewById(R.id.slib_acc_tv_name), null, null);
    }

    /** Shows the account's avatar and name, or the default avatar and "sign in". */
    public static void show(ImageView avatar, TextView name, Object avatarSize, Object nameFormat) {
        // Loaded anew on each call, so a sign-in made in another screen shows on the next
        // onResume.
        SUserAcc acc = new SUserAcc();
        acc.load();
        // The default avatar is set whether or not an account is signed in.
        if (avatar != null)
            avatar.setImageResource(SUserAcc.getDefAvatar());
        if (name != null)
            name.setText(acc.email.isEmpty() ? name.getContext().getString(R.string.slib_login_sign_in) : acc.email);
    }

    /**
     * An account counts as signed in when its stored e-mail is not empty.
     */
    private static boolean signedIn() {
        SUserAcc acc = new SUserAcc();
        acc.load();
        return !acc.email.isEmpty();
    }

    private static void openSignIn(Activity activity) {
        View box = View.inflate(activity, R.layout.slib_dialog_login, null);
        EditText email = box.findViewById(R.id.slib_login_et_email);
        EditText vcode = box.findViewById(R.id.slib_login_et_vcode);
        STipTextView tip = box.findViewById(R.id.slib_login_stv_err);
        // The positive button gets a null listener here and a real one after show(), so a failed
        // sign-in leaves the dialog open.
        AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(R.string.slib_login_sign_in).setView(box)
                .setPositiveButton(R.string.slib_login_sign_in, null)
                .setNegativeButton(android.R.string.cancel, null).show();

        box.findViewById(R.id.slib_login_tv_get_vcode).setOnClickListener(v -> {
            String addr = email.getText().toString().trim();
            if (!SText.validEmailAddr(addr)) {
                SLoginApi.showError(activity, tip, R.string.slib_login_invalid_email, "email:" + addr);
                return;
            }
            SLoginApi.getVcode(activity, addr, false, handler(activity, tip, R.string.slib_login_get_vcode_fail,
                    answer -> tip.show(activity.getString(R.string.slib_login_get_vcode_done))));
        });
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String addr = email.getText().toString().trim();
            String code = vcode.getText().toString().trim();
            if (code.isEmpty()) {
                SLoginApi.showError(activity, tip, R.string.slib_login_vcode_empty, "vcode:");
                return;
            }
            SLoginApi.signIn(activity, addr, code, handler(activity, tip,
                    R.string.slib_login_verifying_info_fail, answer -> {
                // Saves the account before the dialog closes; onResume then repaints the row with
                // the new e-mail.
                signedIn(addr, new JSONObject(answer));
                dlg.dismiss();
                onResume(activity);
            }));
        });
    }

    /** Runs done on success; shows the error's message (failRes when it has none) in tip. */
    private static SLoginApi.EventHandler handler(Activity activity, STipTextView tip, int failRes, Done done) {
        return new SLoginApi.EventHandler() {
            @Override
            public void onDone(String answer) {
                try {
                    done.run(answer);
                } catch (JSONException e) {
                    onError(SLoginApi.ERR_NETWORK, e.toString());
                }
            }

            @Override
            public void onError(int code, String reason) {
                int msg = SLoginApi.getErrorMsgRes(code);
                SLoginApi.showError(activity, tip, msg == 0 ? failRes : msg, code + ":" + reason);
            }
        };
    }

    /** Keeps the account; its settings, if it has any, come down. */
    private static void signedIn(String email, JSONObject answer) throws JSONException {
        // getString throws when "token" is missing, which skips save and shows the handler's error
        // instead.
        SUserAcc acc = new SUserAcc();
        acc.email = email;
        acc.token = answer.getString("token");
        acc.save();
        // isNull is true for a missing key and for JSON null, and in both cases no settings come
        // down.
        if (answer.isNull("params")) return;
        String params = answer.getString("params");
        if (sParamsCallback != null) sParamsCallback.onParams(params);
        SActivityBase.accParamsUpdated(params);
    }
}
