/*
 * Holds the paths and motto for today's background and draws them into views. The background and
 * clip are drawn only when today mode is off and the path is non-empty; in today mode those views
 * keep what they had. The like state and count are kept only in this object.
 */
package com.velsadex.slib.platform;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.info.SConfigsBase;

/**
 * Today's background: the day's own picture (today mode), or the user's (uriBg, clipped as
 * uriClip), with a motto and likes.
 */
public class SToday {
    public String uriBg = "";
    public String uriClip = "";
    public String motto = "";

    private boolean mTodayMode = true;
    private boolean mLiked;
    private int mLikes;

    public void showBg(ImageView iv) {
        show(iv, uriBg);
    }

    public void showClip(ImageView iv) {
        show(iv, uriClip);
    }

    public void showMotto(TextView tv) {
        tv.setText(motto);
    }

    public void showToolBar(View bar) {
        bar.setVisibility(View.VISIBLE);
    }

    public void showLikeInfo(ImageView like, TextView count) {
        // An unliked state shows the icon half transparent.
        like.setAlpha(mLiked ? 1f : 0.5f);
        count.setText(String.valueOf(mLikes));
    }

    public boolean inTodayMode() {
        return mTodayMode;
    }

    public void setInTodayMode(boolean todayMode) {
        mTodayMode = todayMode;
    }

    public boolean myBgAvailable() {
        // A background picked by the user counts as present when its stored uri is non-empty.
        return !SConfigsBase.getTodayMyBgUri().isEmpty();
    }

    /** The name the picked background is kept under. */
    public static String getSuffix() {
        return "todayMyBg";
    }

    void toggleLike() {
        mLiked = !mLiked;
        // Each toggle moves the count by one: liking from 4 gives 5, and unliking again gives 4.
        mLikes += mLiked ? 1 : -1;
    }

    private void show(ImageView iv, String path) {
        // The picture is decoded at no less than the screen width, through SImageManager.decode's
        // power-of-two sampling.
        if (!mTodayMode && path != null && !path.isEmpty())
            iv.setImageBitmap(SImageManager.decode(path, iv.getResources().getDisplayMetrics().widthPixels));
    }
}
