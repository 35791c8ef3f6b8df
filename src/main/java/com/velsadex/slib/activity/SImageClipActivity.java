/*
 * Takes the centre of a picture at the requested width-to-height ratio, scales it to exactly that
 * size and saves it as a JPEG in the app's files folder. onCreate decodes the picture and sizes
 * the preview to the screen width at that ratio, so it shows the shape of the cut; save does the
 * crop. The result reaches the callback kept by SActivityBase.startActivityForResult.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.platform.SImageManager;
import com.velsadex.slib.utils.SScreen;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Clips the middle of a picture to the given size, shown as it will be cut. OK saves the clip and
 * returns result 1 with its path in EXTRA_RESULT_CLIP.
 */
public class SImageClipActivity extends SActivityBase {
    public static final String EXTRA_RESULT_CLIP = "EXTRA_RESULT_CLIP";
    private static final String EXTRA_PATH = "EXTRA_PATH";
    private static final String EXTRA_W = "EXTRA_W";
    private static final String EXTRA_H = "EXTRA_H";
    private static final String EXTRA_NOTE = "EXTRA_NOTE";

    private Bitmap mBitmap;

    /** host: the SActivityBase (a Fragment's getHost()) that gets the result. */
    public static void startActivityForResult(Object host, String path, int style, int clipW, int clipH,
                                              int flags, String note, SResultCallback callback) {
        // host must be an SActivityBase or this cast throws ClassCastException.
        SActivityBase activity = (SActivityBase) host;
        activity.startActivityForResult(new Intent(activity, SImageClipActivity.class).putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_W, clipW).putExtra(EXTRA_H, clipH).putExtra(EXTRA_NOTE, note), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_image_clip);
        Intent intent = getIntent();
        // Both default to 1, so missing extras still give a non-zero divisor below.
        int w = intent.getIntExtra(EXTRA_W, 1);
        int h = intent.getIntExtra(EXTRA_H, 1);
        ((TextView) findViewById(R.id.slib_icp_tv_note)).setText(intent.getStringExtra(EXTRA_NOTE));
        mBitmap = SImageManager.decode(intent.getStringExtra(EXTRA_PATH), Math.max(w, SScreen.screenWidth));
        ImageView iv = findViewById(R.id.slib_icp_iv_image);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // Example: screen width 1080 with a 400 by 300 clip gives a preview 810 high.
        lp.height = SScreen.screenWidth * h / w;
        iv.setLayoutParams(lp);
        iv.setImageBitmap(mBitmap);
        findViewById(R.id.slib_icp_sib_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_icp_stb_ok).setOnClickListener(v -> save(w, h));
    }

    private void save(int w, int h) {
        if (mBitmap == null) return;
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // Example: a 4000 by 3000 picture and a 1 by 1 clip give cw = min(4000, 3000) = 3000 and
        // ch = 3000, cut from x 500, y 0.
        int cw = Math.min(bw, bh * w / h), ch = Math.min(bh, bw * h / w);
        Bitmap clip = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(mBitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch), w, h, true);
        // The time in milliseconds keeps each clip's file name apart from earlier ones.
        File file = new File(getFilesDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // On a write failure the screen stays open and no result is set.
            return;
        }
        setResult(1, new Intent().putExtra(EXTRA_RESULT_CLIP, file.getPath()));
        finish();
    }
}
