/*
 * A text view that tints its background while pressed and remembers where the last press or drag
 * happened. getPointerX and getPointerY return that point in the view's own coordinates.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class ContentView extends AppCompatTextView {
    public ContentView(Context context) {
        this(context, null, 0);
    }

    public ContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = x;
                mY = y;
                // On press, the light primary color marks the view as touched.
                this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
                break;

            case MotionEvent.ACTION_MOVE:
                mX = x;
                mY = y;
                break;

            default:
                // Any other action, such as release or cancel, removes the tint.
                this.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // The event still goes to the text view, so click and long-press listeners keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Both stay 0 until the first touch, and afterwards they keep the last down or move position.
     */
    private float mX, mY;
    public float getPointerX() { return mX; }
    public float getPointerY() { return mY; }

    //-----------------------------------------------------------------

    private static final boolean DEBUG = false;
    private static final String TAG = "ContentView";
    /**
     * Empty body, so any log call has no effect.
     */
    private static void log(String text) {
    }
}
