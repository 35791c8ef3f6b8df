package com.velsadex.slib.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Where pictures are, and reading them.
 */
public class SImageManager {
    private static final SImageManager sInstance = new SImageManager();

    public static SImageManager getInstance() {
        return sInstance;
    }

    /** The file at path as a Uri; null when there is no such file. */
    public Uri getUriFromRawPath(String path) {
        return path != null && new File(path).isFile() ? Uri.fromFile(new File(path)) : null;
    }

    /** path: a uri ("content://...") or a file path; null when it names nothing. */
    public Uri getUri(String path) {
        if (path != null && path.contains("://")) return Uri.parse(path);
        return getUriFromRawPath(path);
    }

    /** The picture in the file at path, scaled down by powers of 2 to no less than reqWidth px wide; null if unreadable. */
    public static Bitmap decode(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
