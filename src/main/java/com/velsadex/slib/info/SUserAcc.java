package com.velsadex.slib.info;

/**
 * The signed-in account as kept on this device (an empty email: nobody signed in).
 */
public class SUserAcc {
    private static final String KEY_EMAIL = "ACC_EMAIL";

    private static int sDefAvatar;

    public String email = "";

    public void load() {
        email = SConfigsBase.get(KEY_EMAIL, "");
    }

    /** The avatar shown for an account without a picture. */
    public static void setDefAvatar(int drawableRes) {
        sDefAvatar = drawableRes;
    }

    public static int getDefAvatar() {
        return sDefAvatar;
    }
}
