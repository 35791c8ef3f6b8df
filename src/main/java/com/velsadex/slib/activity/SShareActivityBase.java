package com.velsadex.slib.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SShare;

/**
 * Shares getLayoutRes(), filled by the subclass, with a line of info under it, as an image. The
 * default hooks call each other, so a subclass overrides either update() or update(callback), and
 * either getInfoString() or updateInfo(callback).
 */
public abstract class SShareActivityBase extends SActivityBase {
    public interface UpdateCallback {
        void updateDone();
    }

    public interface UpdateInfoCallback {
        void doUpdate(String info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_share);
        getLayoutInflater().inflate(getLayoutRes(), findViewById(R.id.slib_share_lay_main), true);
        findViewById(R.id.slib_share_sib_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_share_stb_share).setOnClickListener(v -> share());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        update(() -> findViewById(R.id.slib_share_lay_main).setMinimumHeight(mainAreaHeight()));
        updateInfo(info -> ((TextView) findViewById(R.id.slib_share_tv_info)).setText(info));
    }

    /** The layout of the shared area; by default the app's lay_diary_share. */
    protected int getLayoutRes() {
        return R.layout.lay_diary_share;
    }

    protected void update() {
    }

    protected void update(UpdateCallback callback) {
        update();
        callback.updateDone();
    }

    /** The shared area's least height in px (0: its own). */
    protected int mainAreaHeight() {
        return 0;
    }

    protected String getInfoString() {
        return "";
    }

    protected void updateInfo(UpdateInfoCallback callback) {
        callback.doUpdate(getInfoString());
    }

    protected abstract void hideBeforeShare();

    protected abstract void showAfterShare();

    private void share() {
        hideBeforeShare();
        ViewGroup area = findViewById(R.id.slib_share_lay_capture);
        SShare.shareBitmap(this, getString(R.string.slib_share), SShare.drawView(area));
        showAfterShare();
    }
}
