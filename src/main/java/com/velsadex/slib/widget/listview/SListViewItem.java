package com.velsadex.slib.widget.listview;

import android.view.View;

/**
 * An item of a list whose view the item fills itself; ViewType picks the view's layout.
 */
public class SListViewItem {
    protected int ViewType;

    protected void setupView(View view) {
    }

    /** Fills view (setupView) for a list of another package. */
    public final void bindView(View view) {
        setupView(view);
    }
}
