package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so availMemory() runs only when get() is called; a new wrapper
 * is built per factory call.
 */
final class AvailMemoryGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private AvailMemoryGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new AvailMemoryGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.availMemory();
    }
}
