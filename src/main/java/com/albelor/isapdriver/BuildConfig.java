package com.albelor.isapdriver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.albelor.isapdriver";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1000000;
  public static final String VERSION_NAME = "1.0.0-snapshot+37";
}
