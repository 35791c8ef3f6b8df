/*
 * Shows the background screen. The current background image and motto are drawn on each resume,
 * and tapping the body asks MainActivity to close the fragment. The picture button starts a
 * two-step flow: pick an image, then clip it. After a successful clip, both the picked path and
 * the clipped path are saved in Configs, where Bgc reads them the next time it draws.
 */
package com.pridator.qdiary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsadex.slib.activity.SImageClipActivity;
import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.utils.SScreen;

import java.util.List;

public class BgFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "BgFragment";

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log("onCreateView");
        return inflater.inflate(R.layout.fragment_bg, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        log("onViewCreated");
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        update();
    }

    /**
     * Runs from onViewCreated and stops if the view is already gone. The activity may be null when
     * the fragment is detached, so the body click checks it before use.
     */
    private void init() {
        log("init");
        MainActivity main = (MainActivity)getActivity();
        View view = getView();
        if (view == null) return;

        SScreen.supportFixForCutout(main, R.id.lay_bgf_status_bar);
        view.findViewById(R.id.lay_bgf_body).setOnClickListener((v) -> {
            if (main != null) main.finishFragment();
        });

        view.findViewById(R.id.sib_bgf_pic).setOnClickListener((v) -> openGallery());
    }

    private void update() {
        log("update");
        View view = getView();
        if (view == null) return;

        ImageView ivBg = view.findViewById(R.id.iv_bgf_bg);
        Bgc.major().showBg(ivBg);

        TextView tvText = view.findViewById(R.id.tv_bgf_text);
        Bgc.major().showMotto(tvText);
    }

    private void openGallery() {
        String uri = Bgc.major().getImageBgUri();
        // The current uri is sent as a one-element JSON-style array, for example ["abc"]. Result
        // code 1 with a non-empty list counts as a pick, and only the first entry is clipped; an
        // empty path is ignored.
        SImagePickerActivity.startActivityForResult(getHost(), 1, "[\"" + uri + "\"]", (resultCode, data) -> {
            if (resultCode == 1 && data != null) {
                List<String> list = data.getStringArrayListExtra(SImagePickerActivity.EXTRA_RESULT_LIST);
                if (list != null && !list.isEmpty()) {
                    String pickedPath = list.get(0);
                    if (pickedPath != null && !pickedPath.isEmpty()) {
                        clipImage(pickedPath);
                    }
                }
            }
        });
    }

    private void clipImage(String path) {
        String note = getString(R.string.bg_clip_note);
        // The clip box is 360 by 240 dp converted to pixels. Configs is written only when the clip
        // screen returns code 1, and it stores the original path together with the clipped one.
        SImageClipActivity.startActivityForResult(getHost(), path, 0,
                SScreen.dp2Px(360), SScreen.dp2Px(240), 0, note, (resultCode, data) -> {
                    if (resultCode == 1 && data != null) {
                        String pathClip = data.getStringExtra(SImageClipActivity.EXTRA_RESULT_CLIP);
                        log("clipPath: " + pathClip);
                        Configs.setTodayMyBgUri(path);
                        Configs.setTodayMyBgClip(pathClip);
                    }
                });
    }
}
