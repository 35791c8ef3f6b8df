/*
 * Keeps the user's chosen text size in sp and applies it to text views. The size is read from the
 * stored config on each call, so a picked size takes effect at once; the picker dialog writes the
 * choice back and then tells its callback.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/**
 * The text size the user picks for the texts that follow it (resizable font items).
 */
public class SFont {
    /**
     * The sizes the picker offers, in sp, in the order they are listed.
     */
    private static final int[] SIZES = {14, 16, 18, 20, 22};
    private static final int DEF_SIZE = 16;

    public interface PickCallback {
        void onPicked(int size);
    }

    /** The size in sp. */
    public static int getSize() {
        int size = SConfigsBase.getFontSize();
        // A stored size of 0 or less counts as unset, so 16 is used.
        return size > 0 ? size : DEF_SIZE;
    }

    public static String getSizeDisplay() {
        return String.valueOf(getSize());
    }

    /** Gives a TextView the size; other views (or null) are left alone. */
    public static void apply(View view) {
        if (view instanceof TextView)
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, getSize());
    }

    public static void showPickerDlg(Activity activity, PickCallback callback) {
        String[] names = new String[SIZES.length];
        int current = 0;
        for (int i = 0; i < SIZES.length; i++) {
            names[i] = String.valueOf(SIZES[i]);
            // If the stored size is not one of SIZES, no item matches and the first item (14)
            // stays checked.
            if (SIZES[i] == getSize()) current = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.slib_font_size)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    // The size is saved before the callback runs, so getSize() inside the callback
                    // already returns the new size.
                    SConfigsBase.setFontSize(SIZES[which]);
                    dialog.dismiss();
                    callback.onPicked(SIZES[which]);
                })
                .show();
    }
}
