package com.velsadex.slib.activity.gallery;

import com.velsadex.slib.activity.SImageClipActivity;
import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.activity.SResultCallback;

import java.util.ArrayList;

/**
 * Picks one picture and clips it: the picker, then the clip screen. The result (1 when both are
 * done) holds the picked path in EXTRA_RESULT_PATH_LIST and the clip in EXTRA_RESULT_CLIP.
 */
public class SGalleryActivity {
    public static final String EXTRA_RESULT_PATH_LIST = "EXTRA_RESULT_PATH_LIST";

    /** suffix names the picture's use; clipRatio 0 keeps clipW:clipH. */
    public static void startActivityForResult(Object host, int style, String suffix, int flags, int clipW, int clipH,
                                              float clipRatio, String clipInfo, SResultCallback callback) {
        SImagePickerActivity.startActivityForResult(host, 1, "[]", (code, data) -> {
            ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(SImagePickerActivity.EXTRA_RESULT_LIST);
            if (code != 1 || paths == null || paths.isEmpty()) {
                callback.onResult(code, null);
                return;
            }
            SImageClipActivity.startActivityForResult(host, paths.get(0), 0, clipW, clipH, 0, clipInfo, (code2, data2) -> {
                if (data2 != null)
                    data2.putStringArrayListExtra(EXTRA_RESULT_PATH_LIST, paths);
                callback.onResult(code2, data2);
            });
        });
    }
}
