package com.velsadex.slib.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of pictures.
 */
public class SFileManager {
    /** The picture's height over its width; 0 if it can't be read. */
    public static float getBitmapAspectRatio(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 ? options.outHeight / (float) options.outWidth : 0;
    }

    /** Where the app keeps its picture name. */
    public static String getLocalDirImagePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getPath();
    }

    /** Copies src (a content or file Uri, or a plain file path) to destPath: 0 when done, -1 when not. */
    public static int copyImage(Context context, String destPath, Uri src) {
        try (InputStream in = src.getScheme() == null ? new FileInputStream(src.getPath())
                : context.getContentResolver().openInputStream(src);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
