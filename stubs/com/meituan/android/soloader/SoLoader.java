package com.meituan.android.soloader;

/**
 * Stands in for the maker's native-library loader (com.meituan.android.soloader), which is not
 * served. b(name) loads the library the way the platform does, by System.loadLibrary: where the
 * library is absent (as here) that throws UnsatisfiedLinkError to the caller.
 */
public final class SoLoader {

    private SoLoader() {
    }

    public static void b(String shortName) {
        System.loadLibrary(shortName);
    }
}
