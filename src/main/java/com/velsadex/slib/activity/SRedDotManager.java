package com.velsadex.slib.activity;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SRedDotTextView;

/**
 * Red dots of an activity (SActivityBase.rdm). A key's dot shows until its feature is opened once
 * (markRead). Keys are ids: 65536 FAQ, 131072 authors' works, 196608 backup.
 */
public class SRedDotManager {
    public static final int KEY_FAQ = 65536;
    public static final int KEY_AUTHORS_WORKS = 131072;
    public static final int KEY_BACKUP = 196608;

    public interface MenuCallback {
        void onRedDot(boolean show);
    }

    private final Activity mHost;
    private final SparseIntArray mViews = new SparseIntArray();
    private final SparseArray<MenuCallback> mMenus = new SparseArray<>();

    SRedDotManager(Activity host) {
        mHost = host;
    }

    /** The SRedDotTextView viewId shows key's dot. */
    public void register(int key, int viewId) {
        mViews.put(key, viewId);
        update();
    }

    /** callback follows key's dot; menu names the menu entry that shows it. */
    public void registerMenu(int menu, int key, MenuCallback callback) {
        mMenus.put(key, callback);
        update();
    }

    public static boolean isShown(int key) {
        return !SConfigsBase.get("RED_DOT_" + key, false);
    }

    public static void markRead(int key) {
        SConfigsBase.put("RED_DOT_" + key, true);
    }

    public void update() {
        for (int i = 0; i < mViews.size(); i++) {
            SRedDotTextView v = mHost.findViewById(mViews.valueAt(i));
            if (v != null) v.setRedDot(isShown(mViews.keyAt(i)));
        }
        for (int i = 0; i < mMenus.size(); i++)
            mMenus.valueAt(i).onRedDot(isShown(mMenus.keyAt(i)));
    }
}
