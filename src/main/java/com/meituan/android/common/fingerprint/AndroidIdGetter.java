package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so androidId() runs only when get() is called; each
 * create() call builds a new wrapper.
 */
final class AndroidIdGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private AndroidIdGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new AndroidIdGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.androidId();
    }
}
