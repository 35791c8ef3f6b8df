package com.velsadex.slib.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SFont;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's and the app's screens. When the app comes to the foreground it opens the
 * splash screen through sMainCb, or the password check, and keeps the password-protect cover up
 * until the check passes.
 */
public abstract class SActivityBase extends AppCompatActivity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    /** Window flags, applied when the content view is set. */
    protected boolean fullscreen;
    protected boolean adjustResize;
    protected boolean disableBackKey;
    /** When false, a denied permission of permissionList ends the activity. */
    protected boolean permissionUnforced;
    /** permissionList is asked on the first onResume. */
    protected List<String> permissionList = new ArrayList<>();
    protected boolean needNotificationPermission;
    /**
     * True in an onResume that belongs to a permission request (the one that asks and the one on
     * return from the question): the request's answer takes over from onResume.
     */
    protected boolean isOnResumeFinished;
    /** The cover shown while the password check is pending. */
    protected int passwordProtectLayResId;
    /** Registers a time-tick and date-change receiver (actTimeTick, actDateChanged); set before super.onCreate. */
    protected boolean enableBasicReceiver;
    protected static SMainCallback sMainCb;
    protected int autoQueryStatInterval;
    protected boolean isMainActivity;
    protected boolean containInterstitialAds;
    protected int adNotifyBarResId;
    protected SRedDotManager rdm = new SRedDotManager(this);

    /** The Application's activities between onStart and onStop; 0 means the app is in the background. */
    private static int sStarted;
    private static Object sApplication;
    /** The Application's activities between onCreate and onDestroy. */
    private static final List<SActivityBase> sLive = new ArrayList<>();

    private final SparseArray<SResultCallback> mCallbacks = new SparseArray<>();
    private int mNextRequest;
    private final List<Integer> mFontIds = new ArrayList<>();
    private int mMainViewId;
    private boolean mLocked;
    private boolean mPermissionsAsked;
    private boolean mPermissionRequestOut;
    private int mDepoch;

    private final BroadcastReceiver mBasicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actTimeTick(Intent.ACTION_TIME_TICK.equals(intent.getAction()));
            int depoch = STimestamp.getDepoch();
            if (depoch != mDepoch) {
                mDepoch = depoch;
                actDateChanged(depoch);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sApplication != getApplication()) {
            sApplication = getApplication();
            sStarted = 0;
            sLive.clear();
        }
        sLive.add(this);
        mDepoch = STimestamp.getDepoch();
        if (enableBasicReceiver) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            registerReceiver(mBasicReceiver, filter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sStarted++ == 0 && !(this instanceof SIgnoreResumeCheck))
            onForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needNotificationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !permissionList.contains(Manifest.permission.POST_NOTIFICATIONS))
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        boolean returning = mPermissionRequestOut;
        mPermissionRequestOut = !mPermissionsAsked && SPermissions.request(this, permissionList);
        mPermissionsAsked = true;
        isOnResumeFinished = returning || mPermissionRequestOut;

        rdm.update();
        updateResizableFonts();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStarted--;
    }

    @Override
    protected void onDestroy() {
        sLive.remove(this);
        if (enableBasicReceiver)
            unregisterReceiver(mBasicReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && disableBackKey)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (adjustResize)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.setContentView(layoutResID);
    }

    /**
     * mainViewId (0 for none) is the view hidden while the password-protect cover is up.
     */
    public void setContentView(int layoutRes, int mainViewId) {
        setContentView(layoutRes);
        mMainViewId = mainViewId;
        setLocked(mLocked);
    }

    public void overrideOpenTransition(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Called from onPause; acts only when the activity is finishing. */
    public void overrideCloseTransition(int enterAnim, int exitAnim) {
        if (isFinishing())
            overridePendingTransition(enterAnim, exitAnim);
    }

    /** Starts intent; callback (may be null) gets its result. */
    public void startActivityForResult(Intent intent, SResultCallback callback) {
        int requestCode = 20000 + (mNextRequest++ & 0x1fff);
        if (callback != null)
            mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(SActivityBase from, Intent intent) {
        from.startActivityForResult(intent, (SResultCallback) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPasswordActivity.REQUEST_CHECK) {
            if (mLocked) {
                if (resultCode == 1)
                    setLocked(false);
                else
                    finish();
            }
            return;
        }
        SResultCallback callback = mCallbacks.get(requestCode);
        if (callback != null) {
            mCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!SPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
                && !permissionUnforced)
            finish();
    }

    /** The text of viewId follows the font size the user picks (SFont). */
    public void addResizableFontItem(int viewId) {
        mFontIds.add(viewId);
        SFont.apply(findViewById(viewId));
    }

    public void updateResizableFonts() {
        for (int id : mFontIds)
            SFont.apply(findViewById(id));
    }

    /**
     * Lays the content out under a transparent status bar; statusBarViewId takes the status bar's
     * height, and navBarViewId is hidden since nothing is laid out under the navigation bar.
     */
    protected void setupSystemBars(Activity activity, int statusBarViewId, int navBarViewId) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        SScreen.supportFixForCutout(activity, statusBarViewId);
        View nav = activity.findViewById(navBarViewId);
        if (nav != null)
            nav.setVisibility(View.GONE);
    }

    /** The account's settings came down (sign-in); params is their JSON. */
    protected void onAccParamsUpdated(String params) {
    }

    /** Tells every screen that the account's settings (params, JSON) came down. */
    public static void accParamsUpdated(String params) {
        for (SActivityBase a : new ArrayList<>(sLive)) {
            a.onAccParamsUpdated(params);
            a.updateResizableFonts();
        }
    }

    /** onTimeTick: a minute passed; false: the clock or time zone was set. */
    protected void actTimeTick(boolean onTimeTick) {
    }

    protected void actDateChanged(int newDepoch) {
    }

    private void onForeground() {
        log("onForeground " + getClass().getSimpleName());
        setLocked(SConfigsBase.needPasswordProtection() && !SConfigsBase.getPassword().isEmpty());
        if ((sMainCb == null || !sMainCb.showSplash(this)) && mLocked)
            SPasswordActivity.startCheckPassword(this);
    }

    private void setLocked(boolean locked) {
        mLocked = locked;
        View cover = passwordProtectLayResId == 0 ? null : findViewById(passwordProtectLayResId);
        if (cover != null)
            cover.setVisibility(locked ? View.VISIBLE : View.GONE);
        View main = mMainViewId == 0 ? null : findViewById(mMainViewId);
        if (main != null)
            main.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
    }
}
