package com.velsadex.slib.platform;

import com.velsadex.slib.info.SConfigsBase;

/**
 * When diaries sync with the account: 0 never, 1 on Wi-Fi, 2 on Wi-Fi and mobile data.
 */
public class SSync {
    public static void setSyncMode(int mode) {
        SConfigsBase.put("SYNC_MODE", mode);
    }
}
