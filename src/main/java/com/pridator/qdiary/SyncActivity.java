/*
 * Builds the sync screen's list from the diary records in DataController and debounces parameter
 * uploads. getList turns each record into a row whose text is its date, clock and a shortened
 * content preview. uploadParams restarts a one-second timer, so a burst of calls ends in a single
 * Params.current().upload(). update only logs, and only when DEBUG is set.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.platform.SSyncActivityBase;
import com.velsadex.slib.platform.SSyncItem;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends SSyncActivityBase {
    private static final String TAG = "SyncActivity";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* override super */
    @Override
    protected List<SListViewItem> getList() {
        DataController ctrl = DataController.major(this);
        List<Record> records = ctrl.getRecords();
        List<SListViewItem> list = new ArrayList<>();

        // Rows come out in the same order as getRecords returns them, one row per record.
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);

            // Content over 20 characters is cut to its first 20 plus "...", so a 25-character
            // entry shows 20 characters and an ellipsis. Null content gives an empty summary.
            String item_title = record.getDateString() + " " + record.getClockString();
            String item_summary;
            if (record.content != null) {
                if (record.content.length() > 20)
                    item_summary = record.content.substring(0, 20) + "...";
                else
                    item_summary = record.content;
            } else
                item_summary = "";

            // An empty summary is not appended, so the title never ends with a stray space.
            if (!item_summary.isEmpty())
                item_title += " " + item_summary;

            // Each item is keyed by its position i in the records list, so the key only matches a
            // record while that order is unchanged.
            SSyncItem item = new SSyncItem(i);
            item.setDesc(item_title);

            list.add(item);
        }
        return list;
    }

    /* override super */
    private SHandler mHandler;
    @Override
    protected void uploadParams() {
        // Any pending upload is cancelled before a new one is scheduled. Three calls within a
        // second therefore give one upload, a second after the last call.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    private final Runnable mRunnableUploadParams = () -> {
        mHandler = null;

        Params.current().upload();
    };

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void update() {
        if (DEBUG) log("update");
    }

    public static void startActivityForResult(SActivityBase parent) {
        Intent intent = new Intent(parent, SyncActivity.class);
        SyncActivity.startActivityForResult(parent, intent);
    }
}
