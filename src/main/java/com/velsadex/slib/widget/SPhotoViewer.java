/*
 * Shows a list of picture paths one at a time, each decoded to about the screen width. init() must
 * run before any touch or setCurPos call, since both read the path list, and it shows the first
 * picture. Every touch goes to a gesture detector: a mostly horizontal fling steps one picture,
 * and a confirmed single tap reports the position and path.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.platform.SImageManager;

import java.util.List;

/**
 * Pictures one at a time, fitted to the view: a swipe goes to the next or the previous one, a
 * tap is reported.
 */
public class SPhotoViewer extends AppCompatImageView {
    public interface EventHandler {
        void onClick(int pos, String path);
    }

    private List<String> mPaths;
    private EventHandler mEventHandler;
    private int mPos;
    private final GestureDetector mGestures;

    public SPhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture, so
                // flings and taps are seen.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap reports the picture that is currently shown, by index and path.
                if (mEventHandler != null) mEventHandler.onClick(mPos, mPaths.get(mPos));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only flings that are more horizontal than vertical count; a leftward fling
                // (negative vx) goes forward, and at either end setCurPos ignores the step.
                if (Math.abs(vx) > Math.abs(vy)) setCurPos(vx < 0 ? mPos + 1 : mPos - 1);
                return true;
            }
        });
    }

    public void init(Activity activity, List<String> paths, EventHandler eventHandler) {
        mPaths = paths;
        mEventHandler = eventHandler;
        setCurPos(0);
    }

    /** Shows picture pos, if there is one. */
    public void setCurPos(int pos) {
        // An out-of-range position is ignored, and the current picture stays.
        if (pos < 0 || pos >= mPaths.size()) return;
        mPos = pos;
        setImageBitmap(SImageManager.decode(mPaths.get(pos), getResources().getDisplayMetrics().widthPixels));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector, so the view's own click handling never
        // sees the events.
        return mGestures.onTouchEvent(event);
    }
}
