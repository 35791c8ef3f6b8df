package com.velsadex.slib.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The fields every stored record has. A record not yet inserted has the id -1.
 */
public class SRecord {
    private static final String TAG = "SRecord";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public int id = -1;
    public int usrId;
    public String flag;
    /** When the record was made: the key a backup is restored by. */
    public long createdAt = STimestamp.getCurEpoch();
    public long updatedAt = STimestamp.NULL();

    public SRecord() {
    }

    /** A copy of the record's fields; a null record leaves the defaults. */
    public SRecord(SRecord record) {
        if (record != null) {
            id = record.id;
            usrId = record.usrId;
            flag = record.flag;
            createdAt = record.createdAt;
            updatedAt = record.updatedAt;
        }
    }

    public SRecord decode(String json) {
        return new Gson().fromJson(json, getClass());
    }

    public String encode() {
        return new Gson().toJson(this);
    }

    public void showImage(ImageView iv, String path) {
        showImage(false, iv, path, 0, 0);
    }

    /**
     * Shows a picture, down-sampled to about width x height (0: the view's size, else the
     * screen's). A clip is a file path the app wrote; any other path may also be a content: or
     * file: uri. The view is left as it is when the picture can't be read.
     */
    public static void showImage(boolean clip, ImageView iv, String path, int width, int height) {
        if (iv == null || path == null || path.isEmpty()) return;
        Context context = iv.getContext();
        if (width <= 0) width = iv.getWidth() > 0 ? iv.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        if (height <= 0) height = iv.getHeight() > 0 ? iv.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = open(context, clip, path)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = open(context, clip, path)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            if (bitmap != null) iv.setImageBitmap(bitmap);
        } catch (Exception e) {
            log("showImage " + path + ": " + e);
        }
    }

    private static InputStream open(Context context, boolean clip, String path) throws Exception {
        if (!clip && (path.startsWith("content:") || path.startsWith("file:"))) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }
}
