package com.meituan.android.common.fingerprint;

/**
 * Defers adbEnabled() on the held manager until get() is called. Each
 * create() call builds a new wrapper.
 */
final class AdbEnabledGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private AdbEnabledGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new AdbEnabledGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.adbEnabled();
    }
}
