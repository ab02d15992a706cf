package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's storage types (where an old store lived before migration).
 */
public class p {
    /** The app's plain SharedPreferences. */
    public static final p e = new p();
    /** Files the system may clear (the cache folder). */
    public static final p a = new p();
    /** Files kept until removed (the files folder). */
    public static final p d = new p();
}
