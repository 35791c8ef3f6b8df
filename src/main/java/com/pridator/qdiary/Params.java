/*
 * Holds app settings in one lazily created shared instance: current builds it on the first call
 * and returns the same object afterwards. load and save run the base-class step first, then copy
 * the background, guide flag and font size from or to Configs, so after a load those three fields
 * hold the Configs values.
 */
package com.pridator.qdiary;

import com.google.gson.Gson;
import com.velsadex.slib.account.SAccParams;

class Params extends SAccParams {
    private static final boolean DEBUG = false;
    private static final String TAG = "Params";

    private static Params sInstance = null;

    int bgUri; //背景图ID
    boolean isGuideOn; //是否显示指引
    int fontSize; //字体大小

    private Params() {}

    public static Params current() {
        if (sInstance == null) {
            sInstance = new Params();
        }
        return sInstance;
    }

    @Override
    protected SAccParams decode(String json) {
        try {
            return new Gson().fromJson(json, Params.class);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void load() {
        super.load();
        //从配置中恢复
        bgUri = Configs.getDefBgUri();
        isGuideOn = Configs.isGuideOn();
        fontSize = Configs.getFontSize();
    }

    @Override
    protected void save() {
        super.save();
        //保存到配置中
        Configs.setDefBgUri(bgUri);
        Configs.setGuideOn(isGuideOn);
        Configs.setFontSize(fontSize);
    }

    private static void log(String msg) {
    }
}
