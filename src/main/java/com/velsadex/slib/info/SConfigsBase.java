package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings kept on this device, shared by the library and the app (a subclass).
 * SApplication opens them at start.
 */
public class SConfigsBase {
    protected static SharedPreferences sSp;

    public static void init(Context context) {
        sSp = context.getSharedPreferences("configs", Context.MODE_PRIVATE);
    }

    public static int get(String key, int def) {
        return sSp.getInt(key, def);
    }

    public static long get(String key, long def) {
        return sSp.getLong(key, def);
    }

    public static boolean get(String key, boolean def) {
        return sSp.getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return sSp.getString(key, def);
    }

    /** value: an Integer, Long, Boolean or String. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor se = sSp.edit();
        if (value instanceof Integer)
            se.putInt(key, (Integer) value);
        else if (value instanceof Long)
            se.putLong(key, (Long) value);
        else if (value instanceof Boolean)
            se.putBoolean(key, (Boolean) value);
        else
            se.putString(key, (String) value);
        se.apply();
    }

    public static boolean needPasswordProtection() {
        return get("PASSWORD_PROTECTION", false);
    }

    public static void setPasswordProtection(boolean on) {
        put("PASSWORD_PROTECTION", on);
    }

    public static String getPassword() {
        return get("PASSWORD", "");
    }

    public static void setPassword(String password) {
        put("PASSWORD", password);
    }

    public static int getLastAskAdPermissionsDepoch() {
        return get("LAST_ASK_AD_PERMISSIONS", 0);
    }

    public static void setLastAskAdPermissionsDepoch(int depoch) {
        put("LAST_ASK_AD_PERMISSIONS", depoch);
    }

    /** The ad flags the server last sent ('N': no ads, 'H': ads only on the Huawei channel); null if none. */
    public static String getServerFlags() {
        return get("SERVER_FLAGS", (String) null);
    }

    public static void setLastShowAdTime(long epoch) {
        put("LAST_SHOW_AD_TIME", epoch);
    }

    public static String getTodayMyBgUri() {
        return get("TODAY_MY_BG_URI", "");
    }

    public static void setTodayMyBgUri(String uri) {
        put("TODAY_MY_BG_URI", uri);
    }

    public static String getTodayMyBgClip() {
        return get("TODAY_MY_BG_CLIP", "");
    }

    public static void setTodayMyBgClip(String clip) {
        put("TODAY_MY_BG_CLIP", clip);
    }

    /** The text size in sp; 0 when never set. */
    public static int getFontSize() {
        return get("FONT_SIZE", 0);
    }

    public static void setFontSize(int size) {
        put("FONT_SIZE", size);
    }

    public static void setAlreadyScored(boolean scored) {
        put("ALREADY_SCORED", scored);
    }

    /** How reminders reach the user (a bit set). */
    public static void setNotifyWays(int ways) {
        put("NOTIFY_WAYS", ways);
    }
}
