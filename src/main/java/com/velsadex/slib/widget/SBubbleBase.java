package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A small pop-up body (getItemLayout()) shown at a point. Type 0 hangs below the point, to its
 * left; other types stand above it, centred. It sits at its parent's top-left corner and moves
 * there by translation, kept inside the parent.
 */
public abstract class SBubbleBase extends FrameLayout {
    public static class BodyParams {
        /** In px. */
        public int width;
        public int height;
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), getItemLayout(), this);
        setClickable(true);
        setVisibility(GONE);
    }

    protected abstract int getType();

    protected abstract int getItemLayout();

    protected abstract BodyParams getBodyParams();

    /** The item layout's views are there to set up. */
    protected abstract void goingToShow();

    protected abstract void goingToHide();

    /** (x, y) is a point of parent, in px. */
    public void show(View parent, float x, float y) {
        BodyParams body = getBodyParams();
        View host = (View) getParent();
        int[] from = new int[2], to = new int[2];
        parent.getLocationInWindow(from);
        host.getLocationInWindow(to);
        x += from[0] - to[0];
        y += from[1] - to[1];
        float left = getType() == 0 ? x - body.width : x - body.width / 2f;
        float top = getType() == 0 ? y : y - body.height;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = body.width;
        lp.height = body.height;
        setLayoutParams(lp);
        setTranslationX(Math.max(0, Math.min(left, host.getWidth() - body.width)));
        setTranslationY(Math.max(0, Math.min(top, host.getHeight() - body.height)));
        goingToShow();
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide() {
        if (isShowing()) goingToHide();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
