/*
 * Single lazily created instance that draws today's background from paths stored in Configs. It
 * shows either the full image or the clipped version, falls back to bundled placeholders, and
 * clears the motto text.
 */
package com.pridator.qdiary;

import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.platform.SImageManager;
import com.velsadex.slib.platform.SRecord;

class Bgc {
    private static final boolean DEBUG = false;
    private static final String TAG =Bgc.class.getSimpleName();

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    private static Bgc sInstance = null;

    static Bgc major() {
        if (sInstance == null) {
            sInstance = new Bgc();
        }
        return sInstance;
    }

    private String mImageBgUri;
    private String mImageClipUri;
    private String mMotto;

    private Bgc() {

    }

    String getImageBgUri() {
        return Configs.getTodayMyBgUri();
    }

    void showBg(ImageView iv) {
        showImage(false, iv, Configs.getTodayMyBgUri(), R.drawable.img_bg_01);
    }

    void showClip(ImageView iv) {
        showImage(true, iv, Configs.getTodayMyBgClip(), R.drawable.img_bg_01_t);
    }

    /**
     * clip selects how the path becomes a uri: the raw-path lookup for the clip, getUri for the
     * full image. A null uri shows the placeholder when it is non-zero; otherwise the view is left
     * as it was.
     */
    private void showImage(boolean clip, ImageView iv, String imgFile, int placeHolder) {
        if (iv == null) return;

        Log.i(TAG, "[xxqq] imgFile " + imgFile);
        Uri imgUri = clip ? SImageManager.getInstance().getUriFromRawPath(imgFile) : SImageManager.getInstance().getUri(imgFile);
        if (imgUri != null) {
            SRecord.showImage(clip, iv, imgFile, 0, 0);
        } else if (placeHolder != 0) {
            iv.setImageResource(placeHolder);
        }
    }

    void showMotto(TextView tv) {
        if (tv == null) return;
        tv.setText("");
    }
}
