/*
 * Shows the host MainActivity's SToday as a full-screen page with a background, a motto, a like
 * control, an options menu and a gallery picker. init wires the click handlers once the view
 * exists. update redraws everything from host.getToday(); it runs on each resume and after a mode
 * switch. The menu toggles between today mode, which clears the custom background, and
 * my-background mode, which uses the uri and clip stored in Configs. If no custom background is
 * available, the gallery opens instead. A picked image is copied to a local file, and its path and
 * clip are saved in Configs.
 */
package com.pridator.qdiary;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SImageClipActivity;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.platform.SToday;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class TodayBgFragment extends Fragment {
    private final static String TAG = "TodayBgFragment";
    private static final boolean DEBUG = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) log("onCreateView");
        return inflater.inflate(R.layout.fragment_today_bg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DEBUG) log("onViewCreated");

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) log("onResume");

        update();
    }

    private void init() {
        if (DEBUG) log("init");

        // The lambdas below capture this host, and the body tap checks it for null before calling
        // finishFragment.
        MainActivity host = (MainActivity) getActivity();
        View rootView = getView();
        if (rootView == null)
            return;

        SScreen.supportFixForCutout(host, R.id.lay_ftb_status_bar);

        // A tap anywhere on the body closes the fragment through the host.
        rootView.findViewById(R.id.lay_ftb_body).setOnClickListener((View v) -> {
            if (host != null)
                host.finishFragment();
        });

        View sibLike = rootView.findViewById(R.id.sib_ftb_like);
        sibLike.setOnClickListener((View v) -> {
            toggleLiked();
        });

        View tvLike = rootView.findViewById(R.id.tv_ftb_right);
        tvLike.setOnClickListener((View v) -> {
        });

        View sibOptions = rootView.findViewById(R.id.sib_ftb_options);
        sibOptions.setOnClickListener((View v) -> {
            openOptionMenu();
        });

        View sibGallery = rootView.findViewById(R.id.sib_ftb_pic);
        sibGallery.setOnClickListener((View v) -> {
            openGallery();
        });
    }

    private void update() {
        if (DEBUG) log("update");

        View rootView = getView();
        MainActivity host = (MainActivity) getActivity();
        SToday today = null;

        if (host != null) {
            today = host.getToday();
        }

        // Nothing is drawn when the view is gone or the host provides no SToday.
        if (rootView == null || today == null)
            return;

        ImageView ivBg = rootView.findViewById(R.id.iv_ftb_bg);
        today.showBg(ivBg);

        TextView tvMotto = rootView.findViewById(R.id.tv_ftb_text);
        today.showMotto(tvMotto);

        View layBottom = rootView.findViewById(R.id.lay_ftb_bottom);
        today.showToolBar(layBottom);
        updateLikedInfo(today);

        ImageView ibGallery = rootView.findViewById(R.id.sib_ftb_pic);
        // The gallery button is shown only outside today mode.
        if (today.inTodayMode())
            ibGallery.setVisibility(View.GONE);
        else
            ibGallery.setVisibility(View.VISIBLE);
    }

    private void updateLikedInfo(SToday today) {
        View rootView = getView();
        if (rootView == null || today == null)
            return;

        ImageView ivLike = rootView.findViewById(R.id.sib_ftb_like);
        TextView tvCount = rootView.findViewById(R.id.tv_ftb_right);
        today.showLikeInfo(ivLike, tvCount);
    }

    private void openOptionMenu() {
        MainActivity host = (MainActivity) getActivity();
        SToday today = null;
        if (host != null)
            today = host.getToday();

        // The order of the entries fixes the button indices the callback checks: 0 is share, 1 is
        // the mode switch, and 2 is cancel, which the callback ignores.
        List<SOptionMenu.Item> items = new ArrayList<>();

        SOptionMenu.Item item = new SOptionMenu.Item(R.string.slib_share);
        item.font(15);
        items.add(item);

        // The second label names the mode a tap will switch to. It reads "my bg" in today mode and
        // "today" otherwise, including when there is no SToday.
        if (today != null && today.inTodayMode())
            item = new SOptionMenu.Item(R.string.slib_my_bg);
        else
            item = new SOptionMenu.Item(R.string.slib_today);

        item.font(15);
        items.add(item);

        item = new SOptionMenu.Item(R.string.slib_cancel);
        item.font(15);
        item.line(0);
        items.add(item);

        // The callback reads the host's SToday again when tapped, instead of reusing the one
        // captured when the menu was built.
        SOptionMenu.showDialog((SActivityBase)getActivity(), "", items, 180, (button, sub) -> {
            if (DEBUG) log("button: " + button + ", " + sub);
            if (button == 0) {
                share();
            } else if (button == 1) {
                MainActivity mainActivity = (MainActivity) getActivity();
                SToday curToday = null;
                if (mainActivity != null)
                    curToday = mainActivity.getToday();

                // This uses the same mode test as the label. In today mode it switches to the
                // custom background; otherwise it returns to today mode, and enableToday does
                // nothing when curToday is null.
                if (curToday != null && curToday.inTodayMode())
                    enableMyBg(curToday);
                else
                    enableToday(curToday);
            }
        });
    }

    private void share() {
        MainActivity host = (MainActivity) getActivity();
        if (host != null) {
            // The options button is hidden while the body is captured, so it is left out of the
            // shared image, and is then shown again.
            host.findViewById(R.id.sib_ftb_options).setVisibility(View.INVISIBLE);
            SShare.shareViewAsImage(host, host.getString(R.string.share_bg_title), host.findViewById(R.id.lay_ftb_body));
            host.findViewById(R.id.sib_ftb_options).setVisibility(View.VISIBLE);
        }
    }

    private void toggleLiked() {
        MainActivity host = (MainActivity) getActivity();
        if (host == null)
            return;

        Api api = host.getApi();
        SToday today = host.getToday();
        if (api == null || today == null)
            return;

        // Like info is redrawn only when the toggle reports true.
        if (api.todayToggleLike(host, today))
            updateLikedInfo(today);
    }

    private void enableMyBg(SToday today) {
        if (today == null)
            return;

        // If a custom background exists, the stored uri and clip replace the current ones and the
        // view is redrawn right away. Otherwise the user is sent to the gallery to pick one.
        if (today.myBgAvailable()) {
            //set myDayImage as today's
            today.setInTodayMode(false);

            today.uriBg = Configs.getTodayMyBgUri();
            today.uriClip = Configs.getTodayMyBgClip();
            update();
            return;
        } else {
            //my bg image is null
            //open image gallery
            openGallery();
        }
    }

    private void openGallery() {
        final String clipInfo = getString(R.string.slib_today_clip_note);
        // The picker asks for an image clipped to full screen width and 240dp height and shows a
        // clip note. The callback acts only on result code 1 with non-null data.
        SGalleryActivity.startActivityForResult(getHost(), 0, SToday.getSuffix(), 0,
                SScreen.screenWidth, SScreen.dp2Px(240),
                0.0f, clipInfo, (resultCode, data) -> {
                    if (resultCode != 1 || data == null)
                        return;

                    List<String> paths = data.getStringArrayListExtra(SGalleryActivity.EXTRA_RESULT_PATH_LIST);
                    String clip = data.getStringExtra(SImageClipActivity.EXTRA_RESULT_CLIP);
                    if (DEBUG) log("clipPath: " + clip);

                    MainActivity host = (MainActivity) getActivity();
                    SToday today = null;
                    if (host != null)
                        today = host.getToday();

                    if (today == null || paths == null)
                        return;

                    // Only the first selected path is used. It is copied to the local image path
                    // derived from "todayMyBg", so every pick targets the same file.
                    Uri myDayImage = Uri.parse(paths.get(0));
                    String myDayImagePath = SFileManager.getLocalDirImagePath(getContext(), "todayMyBg");
                    int res = SFileManager.copyImage(getContext(), myDayImagePath, myDayImage);
                    // SToday and Configs change only when copyImage returns 0. Unlike enableMyBg,
                    // this path does not call update.
                    if (res == 0) {
                        today.uriBg = myDayImagePath;
                        today.uriClip = clip;
                        today.setInTodayMode(false);
                        Configs.setTodayMyBgUri(today.uriBg);
                        Configs.setTodayMyBgClip(today.uriClip);
                    }
                });
    }

    /**
     * Today mode sets both uri fields to empty strings. If the host is present, it also resets the
     * motto to the qingqing string, then redraws.
     */
    private void enableToday(SToday today) {
        if (today == null)
            return;

        today.setInTodayMode(true);
        today.uriBg = "";
        today.uriClip = "";
        MainActivity host = (MainActivity) getActivity();
        if (host != null)
            today.motto = host.getString(R.string.qingqing);

        update();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
