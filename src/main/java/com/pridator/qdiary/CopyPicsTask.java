/*
 * Overrides the base copy-pictures task's removeNext and copyNext hooks; both return an empty
 * string, and copyNext first logs its skip hint.
 */
package com.pridator.qdiary;

import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SCopyPicsTaskBase;
import com.velsadex.slib.platform.SRecord;

import java.util.List;

class CopyPicsTask extends SCopyPicsTaskBase {
    private static final String  TAG   = "CopyPicsTask";
    private static final boolean DEBUG = false;

    @SuppressWarnings("unused")
    private DataController mDc;
    private List<SRecord>  mPushingList;

    CopyPicsTask(SActivityBase activity, ViewGroup barrier) {
        super(activity, barrier);
        mDc = DataController.getInstance(activity);
    }

    @Override
    protected String removeNext() {
        return "";
    }

    @Override
    protected String copyNext(String skipHint) {
        log("CopyPicsTask copyNext " + skipHint);
        return "";
    }

    /**
     * Writes tagged messages to standard output only when DEBUG is true; with DEBUG false, calls
     * print nothing.
     */
    private static void log(String msg) {
        if (DEBUG) {
            System.out.println(TAG + ": " + msg);
        }
    }
}
