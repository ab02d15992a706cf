package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so appVersion() runs only on get(); each create() call
 * makes a fresh wrapper.
 */
final class AppVersionGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private AppVersionGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new AppVersionGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.appVersion();
    }
}
