/*
 * Horizontally scrolling strip of month buttons for the last UNIT_NUM months, oldest on the left.
 * setup labels each child TextView, enables and colours it through EventHandler.isMonBtnEnabled,
 * routes taps to onMonthSelected, then scrolls to the right end. It runs again on every visibility
 * change, and onScrollChanged reports through onAtTop whether the strip sits at that right end.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;

public class MonthBarView extends HorizontalScrollView {
    private static final boolean DEBUG = false;
    private static final String TAG = "MonthBarView";

    /**
     * Their product is the strip's full scroll width, used by onScrollChanged and as backTop's
     * width before layout.
     */
    private static final int UNIT_WIDTH_DP = 55;
    private static final int UNIT_NUM = 12;

    /**
     * Here "top" means scrolled to the right end, where the newest month sits.
     */
    private boolean mAtTop;

    private EventHandler mEventHandler;

    public interface EventHandler {
        boolean isMonBtnEnabled(int monthDepoch);
        void onMonthSelected(int monthDepoch);
        void onAtTop(boolean atTop);
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, "[TTT] " + (s == null ? "null" : s));
        }
    }

    public MonthBarView(Context context) {
        this(context, null);
    }

    public MonthBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MonthBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.lay_month_bar_view, this);
    }

    /**
     * Any visibility change of this view or an ancestor reruns setup with the current handler, so
     * labels and enabled states are refreshed each time the strip reappears.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        setup(mEventHandler);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        log("onScrollChange " + l + " + " + getWidth() + " = " + SScreen.dp2Px(UNIT_WIDTH_DP) * UNIT_NUM);
        // Example: 12 units of 55dp give 660dp, so a 360dp-wide view counts as at top once
        // scrolled to 300dp, the right end.
        mAtTop = l + getWidth() >= SScreen.dp2Px(UNIT_WIDTH_DP) * UNIT_NUM;
        if (mEventHandler != null) {
            mEventHandler.onAtTop(mAtTop);
        }
    }

    public void setup(EventHandler eventHandler) {
        mEventHandler = eventHandler;

        ViewGroup bodyView = findViewById(R.id.mbv_lay_body);
        if (bodyView != null) {
            bodyView.setOnClickListener(view -> {});
            bodyView.setEnabled(false);
        } else {
            return;
        }

        // Month begins of the last UNIT_NUM months, oldest first
        int[] monthBegins = new int[UNIT_NUM];
        // Trace: monthBegins[11] gets the begin of the month holding today, depoch becomes that
        // begin minus 1, and index 10 gets the begin of the month holding that value, on down to
        // index 0.
        int depoch = STimestamp.getDepoch();
        for (int i = UNIT_NUM - 1; i >= 0; i--) {
            monthBegins[i] = STimestamp.getMonthBeginDepoch(depoch);
            depoch = monthBegins[i] - 1;
        }

        int enabledColor = ContextCompat.getColor(getContext(), R.color.colorMajorText);
        int disabledColor = ContextCompat.getColor(getContext(), R.color.colorMinorText);
        // Only the first min(childCount, UNIT_NUM) children are labelled; any extra children stay
        // as inflated.
        for (int i = 0; i < bodyView.getChildCount() && i < UNIT_NUM; i++) {
            int monthDepoch = monthBegins[i];
            TextView textView = (TextView)bodyView.getChildAt(i);
            textView.setText(STimestamp.getDepMonthString(monthDepoch));

            // With no handler, every button is disabled and drawn in the minor colour.
            boolean enabled = mEventHandler != null && mEventHandler.isMonBtnEnabled(monthDepoch);
            int color;
            if (enabled) {
                color = enabledColor;
                textView.setEnabled(true);
            } else {
                color = disabledColor;
                textView.setEnabled(false);
            }
            textView.setTextColor(color);

            // Each listener holds its own monthDepoch, so a tap reports that button's month.
            textView.setOnClickListener(view -> {
                if (mEventHandler != null) {
                    mEventHandler.onMonthSelected(monthDepoch);
                }
            });
        }
        backTop();
    }

    /**
     * HorizontalScrollView clamps scrollTo to its range, so scrolling by the body width lands at
     * the right end. mAtTop is set directly, with no onAtTop report.
     */
    public void backTop() {
        ViewGroup bodyView = findViewById(R.id.mbv_lay_body);
        if (bodyView != null) {
            int right = bodyView.getWidth();
            if (right <= 0) {
                right = SScreen.dp2Px(UNIT_WIDTH_DP) * UNIT_NUM;
            }
            scrollTo(right, 0);
        }
        mAtTop = true;
    }

    public boolean isAtTop() {
        return mAtTop;
    }
}
