package com.lanvitix.SensorAlly;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvitix.SensorAlly";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.27";
  public static final int VERSION_CODE = 27;
}
