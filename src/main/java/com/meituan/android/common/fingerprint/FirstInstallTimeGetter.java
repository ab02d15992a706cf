package com.meituan.android.common.fingerprint;

/**
 * Defers firstInstallTime() on the held manager until get() is called. A new wrapper is
 * built per create() call.
 */
final class FirstInstallTimeGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private FirstInstallTimeGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new FirstInstallTimeGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.firstInstallTime();
    }
}
