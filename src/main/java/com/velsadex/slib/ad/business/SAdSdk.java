package com.velsadex.slib.ad.business;

import com.velsadex.slib.business.SAdSdkBase;

/**
 * The Tencent ad SDK (GDTADManager), started by ad.android.SApplication.
 */
public class SAdSdk extends SAdSdkBase {
}
