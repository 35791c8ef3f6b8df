/*
 * Draws a small red dot after a text view's text while the flag is on. setRedDot stores the flag
 * and asks for a redraw, and onDraw paints the normal text first and then the circle over it. The
 * three-argument setText sets the text, a size in sp and a color from a resource in one call.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;

/**
 * A text with a red dot after it while setRedDot(true).
 */
public class SRedDotTextView extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRedDot;

    public SRedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
    }

    /** textSize in sp. */
    public void setText(String text, int textSize, int colorRes) {
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRedDot(boolean show) {
        mRedDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRedDot) return;
        // The radius is 3 dp, turned into pixels for the screen.
        float r = SScreen.dpToPx(3);
        // The dot's center sits one and a half diameters past the measured text width, clamped so
        // the circle never crosses the right edge. With r = 6 px, padding 10 and text 100 px wide,
        // x = 10 + 100 + 18 = 128, unless getWidth() - 6 is smaller.
        float x = Math.min(getPaddingLeft() + getPaint().measureText(getText().toString()) + 3 * r, getWidth() - r);
        // With its center 2r below the top padding, the circle's top edge stays one radius below
        // the padding.
        canvas.drawCircle(x, getPaddingTop() + 2 * r, r, mPaint);
    }
}
