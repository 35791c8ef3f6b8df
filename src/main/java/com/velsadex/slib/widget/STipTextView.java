/*
 * Shows a tip and hides it again three seconds later. One hide Runnable is posted and removed
 * again, so each new show restarts the timer instead of adding another hide.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tip that shows for a few seconds.
 */
public class STipTextView extends AppCompatTextView {
    private static final int SHOW_MS = 3000;

    private final Runnable mHide = () -> setVisibility(GONE);

    public STipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(String text) {
        setText(text);
        setVisibility(VISIBLE);
        // Dropping the pending hide first keeps an earlier show from hiding this newer tip too
        // soon.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_MS);
    }

    /** Hides the tip now. */
    public void release() {
        removeCallbacks(mHide);
        setVisibility(GONE);
    }
}
