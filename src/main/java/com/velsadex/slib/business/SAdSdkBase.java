package com.velsadex.slib.business;

/**
 * The ad SDK an app builds with (SApplication.adSdkClass()).
 */
public abstract class SAdSdkBase {
}
