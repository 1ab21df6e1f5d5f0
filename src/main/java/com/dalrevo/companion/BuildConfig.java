package com.dalrevo.companion;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.dalrevo.companion.m300";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_MAJOR = 1;

  public static final int VERSION_MINOR = 14;

  public static final int VERSION_PATCH = 3;

  public static final String VERSION_BUILD = "2671";

  public static final String VERSION_NAME = "1.14.3+2671";

  public static final int VERSION_CODE = 240302671;

  public static final Boolean IS_MODERN = false;

  public static final String FLAVOR = "m300";

  public static final int LOG_FILE_LEVEL = 4;
}
