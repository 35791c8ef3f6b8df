package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.utils.SScreen;

/**
 * A text that tells the height its text needs.
 */
public class STextView extends AppCompatTextView {
    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The height in px at the view's width (the screen's before layout). */
    public int calcActualHeight() {
        int width = getWidth() > 0 ? getWidth() : SScreen.screenWidth;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public static void setUnderline(TextView tv, boolean underline) {
        int flags = tv.getPaintFlags();
        tv.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
