/*
 * Adapts FingerprintManager.byLevelDescending to a raw Comparator over ScanResult objects. Being
 * stateless, it is shared as one instance returned by create().
 */
package com.meituan.android.common.fingerprint;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class LevelDescendingComparator implements Comparator {
    private static final LevelDescendingComparator instance = new LevelDescendingComparator();

    private LevelDescendingComparator() {
    }

    public static Comparator create() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        // An element that is not a ScanResult throws ClassCastException at this cast.
        return FingerprintManager.byLevelDescending((ScanResult) first, (ScanResult) second);
    }
}
