package com.base.app1008.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.base.app1008.client";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.3";
  // Fields from build type: release
  public static final String BASE_URL = "https://app-server.example";
  public static final boolean ENABLE_DEBUG = false;
}
