/*
 * Base for the sync screen. On creation it inflates the sync layout, wires the back button to
 * finish() and the sync button to the subclass's uploadParams(), then asks the subclass once for
 * its rows through getList(). The rows are shown through an inline adapter that reads mItems, and
 * each row binds itself onto a one-line view.
 */
package com.velsadex.slib.platform;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.List;

/**
 * The sync screen: what there is to sync (getList()), and a button that syncs the account's
 * settings (uploadParams()).
 */
public abstract class SSyncActivityBase extends SActivityBase {
    private List<SListViewItem> mItems;

    protected abstract List<SListViewItem> getList();

    protected abstract void uploadParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_sync);
        findViewById(R.id.slib_sync_sib_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_sync_stb_sync).setOnClickListener(v -> uploadParams());
        // getList() is called only once, here, so the list shows this snapshot; it must return a
        // list, not null, because the adapter reads its size.
        mItems = getList();
        ((ListView) findViewById(R.id.slib_sync_lv_list)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, since the items carry no id of their own here.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is, and the item's bindView fills it whether it
                // is fresh or recycled.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                mItems.get(position).bindView(view);
                return view;
            }
        });
    }
}
