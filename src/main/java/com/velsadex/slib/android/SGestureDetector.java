/*
 * Feeds a view's touches to a GestureDetector so that double taps reach a listener that can be set
 * or replaced later.
 */
package com.velsadex.slib.android;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures on views.
 */
public class SGestureDetector {
    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    /** Reports double taps on a view. */
    public static class Helper {
        private final View mView;
        private OnDoubleClickListener mListener;

        @SuppressLint("ClickableViewAccessibility")
        public Helper(View view) {
            mView = view;
            GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event keeps the rest of the gesture coming; without it the
                    // detector never sees the second tap.
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mListener != null) mListener.onDoubleClick(mView);
                    return true;
                }
            });
            // This replaces any touch listener already on the view, and events the detector
            // consumes skip the view's own touch handling.
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        public void setOnDoubleClickListener(OnDoubleClickListener listener) {
            mListener = listener;
        }
    }
}
