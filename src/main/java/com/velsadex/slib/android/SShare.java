/*
 * Renders views to bitmaps and sends them, or a store link for the app, through the system share
 * chooser. A bitmap is written as PNG to one cache file and offered as a FileProvider content URI,
 * with read access granted to the receiving app.
 */
package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Hands text or pictures to Android's share chooser. Pictures go through the app's FileProvider
 * (authority: the package name + ".fileprovider").
 */
public class SShare {
    public static void shareApp(Activity activity, int appNameRes) {
        // The text is the app name followed by this package's store page.
        String text = activity.getString(appNameRes) + " https://play.google.com/store/apps/details?id="
                + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(appNameRes)));
    }

    public static void shareViewAsImage(Activity activity, String title, View view) {
        shareBitmap(activity, title, drawView(view));
    }

    /** The view as drawn, on white. */
    public static Bitmap drawView(View view) {
        // Each side is at least 1 px because createBitmap rejects a zero size, as for a view not
        // laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill shows through the view's transparent parts instead of leaving them
        // transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static void shareBitmap(Activity activity, String title, Bitmap bitmap) {
        File dir = new File(activity.getCacheDir(), "share");
        // Every share writes the same file, overwriting the previous picture.
        File file = new File(dir, "share.png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // When the file can't be written, nothing is shared and the caller isn't told.
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
