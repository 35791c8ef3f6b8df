package com.velsadex.slib.platform;

/**
 * A sync of diaries with the account.
 */
public class SSyncTaskBase {
}
