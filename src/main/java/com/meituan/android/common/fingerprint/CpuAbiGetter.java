package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so the one static instance is handed to every caller of create().
 */
final class CpuAbiGetter implements InfoGetter {
    private static final CpuAbiGetter instance = new CpuAbiGetter();

    private CpuAbiGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.cpuAbi();
    }
}
