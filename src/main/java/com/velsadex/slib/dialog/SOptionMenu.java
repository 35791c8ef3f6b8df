/*
 * Shows a list of items in an alert dialog, each drawn from its own text resource at its own size,
 * and reports the index of the tapped item.
 */
package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;

import java.util.List;

/**
 * A menu of text items in a dialog.
 */
public class SOptionMenu {
    public static class Item {
        private final int mTextRes;
        /**
         * The size is 15 sp unless font() sets another.
         */
        private int mFontSize = 15;

        public Item(int textRes) {
            mTextRes = textRes;
        }

        /** The text size in sp. */
        public Item font(int size) {
            mFontSize = size;
            return this;
        }

        /** Whether a line follows the item; the dialog's items have none. */
        public Item line(int line) {
            return this;
        }
    }

    public interface Callback {
        /** button: the index of the item tapped. */
        void onClick(int button, int sub);
    }

    public static void showDialog(SActivityBase activity, String title, List<Item> items, int widthDp,
                                  Callback callback) {
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root view of simple_list_item_1 is a TextView, so the cast holds; the
                // adapter's default text is replaced here by the item's resource.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(items.get(position).mTextRes);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, items.get(position).mFontSize);
                return tv;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setAdapter(adapter, (dialog, which) -> callback.onClick(which, 0));
        // A null or empty title leaves the dialog without a title.
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        builder.show();
    }
}
