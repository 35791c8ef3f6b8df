/*
 * Keeps one lazily created task, based on the shared local-images task, that gathers image entries
 * from diary records and hands the parsed list to the base start method. checkAll loads the
 * records from DataController.major with an empty filter, stores the handler and then calls check
 * on the list. When the records yield no paths at all, onResult is called directly so that the
 * handler still gets its onDone. check(Record) starts the task for one record without changing the
 * stored handler.
 */
package com.pridator.qdiary;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class LocalImagesTask extends SLocalImagesTaskBase {
    private static final String TAG = "LocalImagesTask";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onDone();
    }

    /**
     * Created by the first getInstance call; later calls return that same object and ignore their
     * context argument.
     */
    private static LocalImagesTask sLocalImagesTask;

    private EventHandler mEventHandler;

    static LocalImagesTask getInstance(SActivityBase context) {
        if (sLocalImagesTask == null) sLocalImagesTask = new LocalImagesTask(context, DataController.major(context));
        return sLocalImagesTask;
    }

    private LocalImagesTask(SActivityBase context, DataController databaseHelper) {
        super(context, databaseHelper);
    }

    void checkAll(SActivityBase context, EventHandler eventHandler) {
        List<SListViewItem> items = DataController.major(context).getRecords(context, "");
        // The handler is stored before check, because check can call onResult right away when
        // there are no paths.
        mEventHandler = eventHandler;
        check(items);
    }

    void check(List<SListViewItem> items) {
        // A null or empty list returns without calling onResult, so in that case the handler gets
        // no onDone.
        if (items == null || items.size() <= 0) return;
        List<String> paths = new ArrayList<>();
        for (SListViewItem item : items) {
            // Every item in the list must be a RecordItem, because anything else throws
            // ClassCastException here.
            RecordItem recordItem = (RecordItem)item;
            if (recordItem != null) {
                Record record = recordItem.getRecord();
                if (record != null) {
                    paths.addAll(parse(record.images));
                }
            }
        }
        if (paths.size() <= 0) {
            onResult(paths);
            return;
        }
        start(paths);
    }

    void check(Record record) {
        // Returns early when there is no record or its image list is null or empty.
        if (record == null || record.images == null || record.images.size() <= 0) return;
        log("check " + record.images.size());
        start(parse(record.images));
    }

    @Override
    protected void onResult(List<String> localImages) {
        log("onResult " + localImages.size());
        // With no handler stored, the result is ignored.
        if (mEventHandler != null) {
            mEventHandler.onDone();
        }
    }

    private static void log(String msg) {}
}
