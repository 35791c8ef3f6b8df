package com.velsadex.slib.platform;

import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.widget.listview.SListViewItem;

/**
 * A line of the sync list (android.R.layout.simple_list_item_1).
 */
public class SSyncItem extends SListViewItem {
    private String mDesc = "";

    /** id: the item's place in the list. */
    public SSyncItem(int id) {
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    protected void setupView(View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(mDesc);
    }
}
