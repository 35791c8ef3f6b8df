/*
 * Walks the DCIM and Pictures folders and their subfolders for image files and shows them newest
 * first in a grid of squares a third of the screen wide. A tap toggles a file in or out of the
 * pick, which keeps pick order and stops at the maximum count. The pick starts from the passed
 * JSON paths that are still files. Read permission goes through SActivityBase's permissionList,
 * asked on the first onResume, and the list is rebuilt on every onResume, so files become visible
 * on return from the permission question.
 */
package com.velsadex.slib.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsadex.slib.R;
import com.velsadex.slib.platform.SImageManager;
import com.velsadex.slib.utils.SScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to a given count of the image files in the device's picture folders (DCIM, Pictures),
 * newest first. OK returns result 1 with the paths in EXTRA_RESULT_LIST.
 */
public class SImagePickerActivity extends SActivityBase {
    public static final String EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST";
    private static final String EXTRA_MAX = "EXTRA_MAX";
    private static final String EXTRA_SELECTED = "EXTRA_SELECTED";

    private int mMax;
    /**
     * An ArrayList because putStringArrayListExtra takes one; its order is the order of picking.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private final List<File> mFiles = new ArrayList<>();

    /**
     * host: the SActivityBase (a Fragment's getHost()) that gets the result; selectedJson: a JSON
     * array of the paths picked already.
     */
    public static void startActivityForResult(Object host, int maxCount, String selectedJson, SResultCallback callback) {
        SActivityBase activity = (SActivityBase) host;
        activity.startActivityForResult(new Intent(activity, SImagePickerActivity.class)
                .putExtra(EXTRA_MAX, maxCount).putExtra(EXTRA_SELECTED, selectedJson), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in onCreate, before the first onResume asks; from Android 13 image reading has its
        // own permission.
        permissionList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
        setContentView(R.layout.slib_activity_image_picker);
        mMax = getIntent().getIntExtra(EXTRA_MAX, 1);
        // Gson returns null for a null string, so with no extra the pick starts empty.
        String[] selected = new Gson().fromJson(getIntent().getStringExtra(EXTRA_SELECTED), String[].class);
        if (selected != null)
            for (String path : selected)
                if (new File(path).isFile()) mSelected.add(path);
        findViewById(R.id.slib_ipk_sib_back).setOnClickListener(v -> finish());
        findViewById(R.id.slib_ipk_stb_ok).setOnClickListener(v -> {
            setResult(1, new Intent().putStringArrayListExtra(EXTRA_RESULT_LIST, mSelected));
            finish();
        });
        GridView grid = findViewById(R.id.slib_ipk_gv_images);
        grid.setAdapter(mAdapter);
        // Grid positions are indexes into mFiles, which is the adapter's list.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(mFiles.get(position).getPath()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a rescan does not add files twice.
        mFiles.clear();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // b before a puts the latest lastModified first.
        mFiles.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        update();
    }

    private void collect(File dir) {
        // listFiles gives null for a folder that cannot be read or does not exist, which ends that
        // branch.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory())
                collect(f);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)"))
                mFiles.add(f);
        }
    }

    private void toggle(String path) {
        // remove returns true when the path was picked, which unpicks it.
        if (!mSelected.remove(path)) {
            // With one allowed, a new tap replaces the old pick instead of being refused.
            if (mMax == 1)
                mSelected.clear();
            // At the maximum further taps are ignored; a maximum of 0 picks nothing.
            if (mSelected.size() >= mMax) return;
            mSelected.add(path);
        }
        update();
    }

    private void update() {
        ((TextView) findViewById(R.id.slib_ipk_tv_title)).setText(mSelected.size() + " / " + mMax);
        mAdapter.notifyDataSetChanged();
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its size and padding, so only new cells set them.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(SImagePickerActivity.this);
                int size = SScreen.screenWidth / 3;
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(SScreen.dp2Px(4), SScreen.dp2Px(4), SScreen.dp2Px(4), SScreen.dp2Px(4));
            }
            String path = mFiles.get(position).getPath();
            // Each cell decodes its file at a third of the screen width whenever it is drawn.
            iv.setImageBitmap(SImageManager.decode(path, SScreen.screenWidth / 3));
            // A picked image shows on the primary colour with its order in the pick.
            int order = mSelected.indexOf(path);
            iv.setBackgroundResource(order >= 0 ? R.color.colorPrimary : 0);
            // The description gives the 1-based place in the pick, e.g. index 0 shows "1".
            iv.setContentDescription(order >= 0 ? String.valueOf(order + 1) : null);
            return iv;
        }
    };
}
