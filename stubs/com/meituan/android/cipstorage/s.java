package com.meituan.android.cipstorage;

/**
 * Stand-in for the CIP storage SDK's migrator: moves an old store into a storage center. The
 * stand-in store already lives in the app's SharedPreferences, so there is nothing to move.
 */
public class s {
    public static void a(m target, p from, String name) {
    }
}
