/*
 * Converts dp to px and changes the system bars of an activity's window. Density and screen width
 * come from the system resources rather than an activity's. The bar methods add or clear flags on
 * the decor view's current system UI visibility, so other flags stay set.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Screen sizes and the system bars.
 */
public class SScreen {
    /** In px. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int dp2Px(float dp) {
        // Adds 0.5 before the int cast to round to nearest: at density 2.75, 10 dp is 27.5 px and
        // becomes 28.
        return (int) (dpToPx(dp) + 0.5f);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // With immersive sticky, a swipe shows the navigation bar briefly, after which it hides
        // again.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Gives the activity's view statusBarViewId the status bar's height (a null activity: nothing). */
    public static void supportFixForCutout(Activity activity, int statusBarViewId) {
        View bar = activity == null ? null : activity.findViewById(statusBarViewId);
        if (bar == null) return;
        Resources res = activity.getResources();
        // Looks up the platform's status bar height dimension by name; when it is absent (id 0),
        // the view gets height 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        lp.height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        bar.setLayoutParams(lp);
    }

    /** light: the status bar is on a light background, so its icons are dark. */
    public static void setStatusBarLightTheme(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Clearing uses & ~, so only the light-status-bar flag changes.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
