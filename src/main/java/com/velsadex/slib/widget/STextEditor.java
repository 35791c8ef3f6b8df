package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that opens and closes the soft keyboard.
 */
public class STextEditor extends AppCompatEditText {
    public STextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Focuses the field and opens the keyboard on it. */
    public void open(Activity activity) {
        requestFocus();
        post(() -> ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT));
    }

    public static void closeSoftKeyboard(STextEditor editor) {
        ((InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }
}
