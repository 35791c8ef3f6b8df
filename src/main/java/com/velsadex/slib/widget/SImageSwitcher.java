package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A two-sided switch, drawn as a track and knob: side A off (grey, knob left), side B on. A tap
 * flips it and tells the listener the side it was on before.
 */
public class SImageSwitcher extends View {
    public interface OnSideChangedListener {
        /** isSideB: the switch showed side B before the tap. */
        void onSideChanged(boolean isSideB);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSideB;
    private OnSideChangedListener mListener;

    public SImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            boolean wasB = mSideB;
            mSideB = !wasB;
            invalidate();
            if (mListener != null) mListener.onSideChanged(wasB);
        });
    }

    public void setOnSideChangedListener(OnSideChangedListener listener) {
        mListener = listener;
    }

    public void setToSideA() {
        mSideB = false;
        invalidate();
    }

    public void setToSideB() {
        mSideB = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(SScreen.dp2Px(44), widthMeasureSpec),
                resolveSize(SScreen.dp2Px(26), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = Math.min(getHeight(), getWidth() / 1.7f), w = h * 1.7f;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2, r = h / 2;
        mPaint.setColor(mSideB ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.LTGRAY);
        canvas.drawRoundRect(left, top, left + w, top + h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mSideB ? left + w - r : left + r, top + r, r * 0.8f, mPaint);
    }
}
