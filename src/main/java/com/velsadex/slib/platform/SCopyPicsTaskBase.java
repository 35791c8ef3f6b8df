package com.velsadex.slib.platform;

import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Copies the diaries' pictures one by one; barrier holds the screen while it runs.
 */
public abstract class SCopyPicsTaskBase {
    protected final SActivityBase mActivity;
    protected final ViewGroup mBarrier;

    protected SCopyPicsTaskBase(SActivityBase activity, ViewGroup barrier) {
        mActivity = activity;
        mBarrier = barrier;
    }

    /** Removes the next picture no longer used; returns its path, "" when none is left. */
    protected abstract String removeNext();

    /** Copies the next picture (skipHint: one to skip); returns its path, "" when none is left. */
    protected abstract String copyNext(String skipHint);
}
