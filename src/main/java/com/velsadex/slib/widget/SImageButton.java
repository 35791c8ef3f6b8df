package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that works as a button: its picture dims while pressed.
 */
public class SImageButton extends AppCompatImageView {
    public SImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() ? 150 : 255);
    }
}
