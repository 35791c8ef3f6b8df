package com.velsadex.slib.platform;

import com.velsadex.slib.activity.SActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds which of the diaries' pictures are on this device.
 */
public abstract class SLocalImagesTaskBase {
    protected final SActivityBase mActivity;
    protected final SDCBase mDc;

    protected SLocalImagesTaskBase(SActivityBase activity, SDCBase dc) {
        mActivity = activity;
        mDc = dc;
    }

    /** The pictures of images that are files (not web addresses). */
    public List<String> parse(List<String> images) {
        List<String> paths = new ArrayList<>();
        for (String image : images)
            if (image != null && !image.isEmpty() && !image.contains("://")) paths.add(image);
        return paths;
    }

    /** Reports (onResult) those of paths that are on this device. */
    public void start(List<String> paths) {
        List<String> local = new ArrayList<>();
        for (String path : paths)
            if (new File(path).isFile()) local.add(path);
        onResult(local);
    }

    protected abstract void onResult(List<String> localImages);
}
