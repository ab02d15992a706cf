package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's storage types (where an old store lived before migration).
 */
public class n {
    /** The app's plain SharedPreferences. */
    public static final n e = new n();
}
