package com.pridator.qdiary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridator.qdiary";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "V1.8.68";
  public static final int VERSION_CODE = 68;
}
