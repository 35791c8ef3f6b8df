package com.velsadex.slib.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

/**
 * Facts about the app and the device.
 */
public class SAppInfo {
    /** language-region in lower case ("de-de", "zh-cn"); Arabic is just "ar". */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("ar")) return "ar";
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
    }

    /** The store the app was built for (meta-data CHANNEL), "" if none. */
    public static String getChannel(Context context) {
        return meta(context, "CHANNEL");
    }

    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The app's ICP filing number (meta-data ICP), "" if none. */
    public static String getAppIcp(Context context) {
        return meta(context, "ICP");
    }

    private static String meta(Context context, String key) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String value = data == null ? null : data.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
