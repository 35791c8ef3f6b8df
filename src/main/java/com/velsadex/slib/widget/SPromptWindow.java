package com.velsadex.slib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

/**
 * A question with two buttons. When it closes, the listener gets 1 for the first button, 2 for
 * the second and 0 when it closed otherwise.
 */
public class SPromptWindow {
    public interface OnWindowClosed {
        void onClosed(int buttonId);
    }

    private final Activity mActivity;
    private String mText1, mText2;
    private int mLook1, mLook2;
    private OnWindowClosed mOnClosed;
    private AlertDialog mDialog;
    private int mClosedBy;

    public SPromptWindow(Activity activity) {
        mActivity = activity;
    }

    /** look1, look2: the buttons' looks, 1 stressed (bold), 0 plain. */
    public void setupButtons(String text1, int look1, String text2, int look2) {
        mText1 = text1;
        mLook1 = look1;
        mText2 = text2;
        mLook2 = look2;
    }

    public void setOnWindowClosed(OnWindowClosed onClosed) {
        mOnClosed = onClosed;
    }

    /** style: the window's look (one here); title may be null. */
    public void open(int style, String message, String title) {
        mClosedBy = 0;
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(mText1, (d, w) -> mClosedBy = 1)
                .setNegativeButton(mText2, (d, w) -> mClosedBy = 2)
                .setOnDismissListener(d -> {
                    mDialog = null;
                    if (mOnClosed != null) mOnClosed.onClosed(mClosedBy);
                })
                .show();
        if (mLook1 == 1) mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
        if (mLook2 == 1) mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT_BOLD);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void close() {
        if (mDialog != null) mDialog.dismiss();
    }
}
