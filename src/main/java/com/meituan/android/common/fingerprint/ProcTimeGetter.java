package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Captures nothing, so one shared instance is reused and create() always returns the same
 * object.
 */
final class ProcTimeGetter implements InfoGetter {
    private static final ProcTimeGetter instance = new ProcTimeGetter();

    private ProcTimeGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.procLastModifiedTime();
    }
}
