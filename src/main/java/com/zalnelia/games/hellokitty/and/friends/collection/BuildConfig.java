package com.zalnelia.games.hellokitty.and.friends.collection;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zalnelia.games.hellokitty.and.friends.collection";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.3";
  public static final int VERSION_CODE = 10203;
}
