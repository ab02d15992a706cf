package com.meituan.doraemon.debugpanel;

import com.meituan.android.paladin.PaladinResources;

public final class BuildConfig {
  static {PaladinResources.register("1ce83f541ed89a0e0447fc5e35472cb5");}

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.doraemon.debugpanel";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.3.5";
  public static final String SDK_BASE_VERSION = "2.3.5";
  public static final String SDK_COMMON_VERSION = "2.3.5";
  public static final String SDK_VERSION = "2.3.5";
}
