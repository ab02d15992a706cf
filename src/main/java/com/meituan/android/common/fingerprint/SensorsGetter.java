package com.meituan.android.common.fingerprint;

/**
 * Defers sensors() on the held manager until get() is called. Each
 * create() call builds a new wrapper.
 */
final class SensorsGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private SensorsGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new SensorsGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.sensors();
    }
}
