package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so totalMemory() runs only on get(); each create() call
 * makes a fresh wrapper.
 */
final class TotalMemoryGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private TotalMemoryGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new TotalMemoryGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.totalMemory();
    }
}
