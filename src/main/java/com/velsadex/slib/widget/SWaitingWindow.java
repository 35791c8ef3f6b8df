/*
 * Lays a full-size FrameLayout over a given parent, holding a spinner above one line of text.
 * Because the layer is clickable, it takes the taps meant for the views under it until close
 * removes it again. Only one layer is kept in mWindow at a time.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a text over a view, which takes the taps while it is open.
 */
public class SWaitingWindow {
    private final ViewGroup mParent;
    private final int mStyle;
    private FrameLayout mWindow;

    /** style 1 dims what is under the window. */
    public SWaitingWindow(ViewGroup parent, int style) {
        mParent = parent;
        mStyle = style;
    }

    public void open(Activity activity, String text) {
        // Removes any layer still open, so a second open does not stack a hidden layer under the
        // new one.
        close();
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(activity));
        TextView tv = new TextView(activity);
        tv.setText(text);
        // Style 1 pairs white text with the dark background; any other style uses dark gray text
        // on a transparent one.
        tv.setTextColor(mStyle == 1 ? Color.WHITE : Color.DKGRAY);
        box.addView(tv);
        mWindow = new FrameLayout(activity);
        // A clickable view consumes the touch events, so taps stop at this layer.
        mWindow.setClickable(true);
        mWindow.setBackgroundColor(mStyle == 1 ? 0x80000000 : Color.TRANSPARENT);
        mWindow.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mParent.addView(mWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void close() {
        // With nothing open it returns at once, so close can be called any number of times.
        if (mWindow == null) return;
        mParent.removeView(mWindow);
        mWindow = null;
    }
}
