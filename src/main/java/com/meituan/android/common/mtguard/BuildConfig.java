package com.meituan.android.common.mtguard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.meituan.android.common.mtguard";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String MTG_VN = "4.0.2.03";
    public static final Integer MTG_VC = 400;
    public static final String SIUA_VN = "2.0";
    public static final String VERSION_NAME = "4.0.2.03";
    public static final int VERSION_CODE = 400;
}
