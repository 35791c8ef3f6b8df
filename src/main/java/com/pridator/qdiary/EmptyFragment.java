/*
 * Shows the fragment_empty layout and holds no data of its own. onViewCreated calls init and
 * onResume calls update; both only log, and only while DEBUG is set.
 */
package com.pridator.qdiary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "EmptyFragment";

    public EmptyFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a new fragment with no arguments.
     */
    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        log("onCreateView");
        // The container supplies only layout parameters; attachToRoot false leaves attaching the
        // view to the fragment manager.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated");
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        update();
    }

    private void init() {
        log("init");
    }

    private void update() {
        log("update");
    }

    private static void log(String content) {
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }
}
