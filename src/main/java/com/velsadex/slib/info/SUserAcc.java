package com.velsadex.slib.info;

/**
 * The signed-in account as kept on this device (an empty email: nobody signed in) and the
 * service's token that proves it.
 */
public class SUserAcc {
    private static final String KEY_EMAIL = "ACC_EMAIL";
    private static final String KEY_TOKEN = "ACC_TOKEN";

    private static int sDefAvatar;

    public String email = "";
    public String token = "";

    public void load() {
        email = SConfigsBase.get(KEY_EMAIL, "");
        token = SConfigsBase.get(KEY_TOKEN, "");
    }

    public void save() {
        SConfigsBase.put(KEY_EMAIL, email);
        SConfigsBase.put(KEY_TOKEN, token);
    }

    /** The avatar shown for an account without a picture. */
    public static void setDefAvatar(int drawableRes) {
        sDefAvatar = drawableRes;
    }

    public static int getDefAvatar() {
        return sDefAvatar;
    }
}
