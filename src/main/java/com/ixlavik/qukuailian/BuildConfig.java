package com.ixlavik.qukuailian;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixlavik.blockchain.haoduola";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "haoduola";
  public static final int VERSION_CODE = 2019090718;
  public static final String VERSION_NAME = "2.0.5";
}
