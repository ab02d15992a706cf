package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so battery() runs only on get(); each create() call
 * makes a fresh wrapper.
 */
final class BatteryGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private BatteryGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new BatteryGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.battery();
    }
}
