package org.puredata.android.service;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "org.puredata.android.service";
  public static final String BUILD_TYPE = "debug";
}
