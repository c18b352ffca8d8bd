package com.renvaza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  @Deprecated
  public static final String APPLICATION_ID = "com.renvaza";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.3.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.renvaza";
  public static final boolean IS_DYNAMIC = false;
}
