package com.fenvero.runonce;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fenvero.runonce";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "home";
  public static final int VERSION_CODE = 10505;
  public static final String VERSION_NAME = "1.5.5";
}
