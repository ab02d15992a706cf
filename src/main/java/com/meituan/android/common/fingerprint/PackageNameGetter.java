package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so packageName() runs only when get() is called; each
 * create() call builds a new wrapper.
 */
final class PackageNameGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private PackageNameGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new PackageNameGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.packageName();
    }
}
