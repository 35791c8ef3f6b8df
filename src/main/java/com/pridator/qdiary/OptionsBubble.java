/*
 * Shows a small 95 by 125 dp menu of share, edit and delete buttons for one diary Record and hands
 * the chosen action back. Callers open it through show(Record, ...), which stores the record and
 * then calls the offsetting show. goingToShow wires the three buttons so that a tap passes the
 * stored record and one of SHARE, EDIT or DELETE to the EventHandler, then hides the bubble.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class OptionsBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "OptionsBubble";

    /**
     * Action codes passed as the type argument of onItemClick.
     */
    public static final int SHARE = 0;
    public static final int EDIT = 1;
    public static final int DELETE = 2;

    private static final int GAP_X_IN_DP = 6;
    private static final int GAP_Y_IN_DP = 5;

    public interface EventHandler {
        void onItemClick(Record record, int type);
    }

    public OptionsBubble(Context context) {
        this(context, null);
    }

    public OptionsBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionsBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OptionsBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Set only by show(Record, ...); showing through the three-argument show keeps whatever record
     * was stored last, or null.
     */
    private Record mRecord;
    private EventHandler mEventHandler;

    @Override
    protected int getItemLayout() {
        return R.layout.lay_options_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams params = new BodyParams();
        params.width = SScreen.dp2Px(95);
        params.height = SScreen.dp2Px(125);
        return params;
    }

    @Override
    protected void goingToShow() {
        findViewById(R.id.stb_opb_share).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mRecord, SHARE);
            }
            hide();
        });
        findViewById(R.id.stb_opb_edit).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mRecord, EDIT);
            }
            hide();
        });
        findViewById(R.id.stb_opb_del).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(mRecord, DELETE);
            }
            hide();
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View refView, float x, float y) {
        // Places the bubble 6 dp left of x and 5 dp below y.
        super.show(refView, x - SScreen.dpToPx(GAP_X_IN_DP), y + SScreen.dpToPx(GAP_Y_IN_DP));
    }

    public void show(Record record, View refView, float x, float y) {
        mRecord = record;
        // Goes through the override above, so the offset is applied once.
        show(refView, x, y);
    }

    @Override
    protected int getType() {
        return 0;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
    }
}
