/*
 * A pop-up bubble with copy and cancel items, built on SBubbleBase and drawn at a touch point.
 * show(record, ...) stores the record and then shows the bubble slightly offset from the point.
 * goingToShow attaches a click listener to each item. A click reports the stored record and the
 * item code to the handler, if one is set, and then hides the bubble.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class ContentOptionsBubble extends SBubbleBase {
    public interface EventHandler {
        void onItemClick(Record rec, int item);
    }

    /**
     * Item codes passed as the item argument of onItemClick.
     */
    public static final int COPY = 0;
    public static final int CANCEL = 1;

    /**
     * Read when an item is clicked, not when the bubble is shown; it stays until the next
     * show(record, ...) replaces it.
     */
    private Record mRecord;
    private EventHandler mEventHandler;

    public ContentOptionsBubble(Context context) {
        this(context, null, 0);
    }

    public ContentOptionsBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentOptionsBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContentOptionsBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_content_options_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams bp = new BodyParams();
        // A fixed body of 85 by 95 dp, converted to pixels for the current screen.
        bp.width = SScreen.dp2Px(85);
        bp.height = SScreen.dp2Px(95);
        return bp;
    }

    private static final int  GAP_X_IN_DP = 6;
    private static final int GAP_Y_IN_DP = 5;
    @Override
    public void show(View from, float x, float y) {
        // Moves the anchor 6 dp left and 5 dp down from the given point before the base class
        // places the body.
        super.show(from, x - SScreen.dpToPx(GAP_X_IN_DP), y + SScreen.dpToPx(GAP_Y_IN_DP));
    }

    public void show(Record record, View from, float x, float y) {
        // Set before showing because the click listeners read mRecord only when an item is tapped.
        mRecord = record;
        show(from, x, y);
    }

    @Override
    protected void goingToShow() {
        // The listeners are attached again on each show, replacing the ones set before.
        View view = findViewById(R.id.stb_cpb_copy);
        view.setOnClickListener(view1 -> {
            if (mEventHandler != null) mEventHandler.onItemClick(mRecord, COPY);
            // The handler runs before hide(), so it sees the bubble still showing.
            hide();
        });
        view = findViewById(R.id.stb_cpb_cancel);
        view.setOnClickListener(view1 -> {
            if (mEventHandler != null) mEventHandler.onItemClick(mRecord, CANCEL);
            hide();
        });
    }

    @Override
    protected void goingToHide() {

    }

    /**
     * Null is allowed; clicks then only hide the bubble.
     */
    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "ContentOptionsBubble";
    private static void log(String text) {
    }
}
