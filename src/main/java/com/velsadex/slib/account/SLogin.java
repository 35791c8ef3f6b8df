package com.velsadex.slib.account;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SUserAcc;

/**
 * Sign-in of the account. init() is given what sign-in needs: the default avatar and where the
 * account's settings go when they come down.
 */
public class SLogin {
    public interface ParamsCallback {
        void onParams(String params);
    }

    private static ParamsCallback sParamsCallback;

    public static void init(Activity activity, int defAvatarRes, ParamsCallback callback) {
        SUserAcc.setDefAvatar(defAvatarRes);
        sParamsCallback = callback;
    }

    public static void onResume(Activity activity) {
    }

    /** Shows the account's avatar and name, or the default avatar and "sign in". */
    public static void show(ImageView avatar, TextView name, Object avatarSize, Object nameFormat) {
        SUserAcc acc = new SUserAcc();
        acc.load();
        if (avatar != null)
            avatar.setImageResource(SUserAcc.getDefAvatar());
        if (name != null)
            name.setText(acc.email.isEmpty() ? name.getContext().getString(R.string.slib_login_sign_in) : acc.email);
    }
}
