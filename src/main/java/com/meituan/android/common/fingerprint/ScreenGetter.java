package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so screen() runs only when get() is called; each
 * create() call builds a new wrapper.
 */
final class ScreenGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private ScreenGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new ScreenGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.screen();
    }
}
