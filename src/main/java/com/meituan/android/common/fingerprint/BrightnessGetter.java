package com.meituan.android.common.fingerprint;

/**
 * Defers brightness() on the held manager until get(). A new wrapper is returned
 * per create() call.
 */
final class BrightnessGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private BrightnessGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new BrightnessGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.brightness();
    }
}
