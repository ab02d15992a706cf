package com.meituan.android.common.fingerprint;

/**
 * Holds the manager so charging() runs only when get() is called; a new wrapper
 * is built per factory call.
 */
final class ChargingGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private ChargingGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new ChargingGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.charging();
    }
}
