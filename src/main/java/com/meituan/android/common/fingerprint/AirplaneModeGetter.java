package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so airplaneMode() runs only on get(); every create() call
 * makes a fresh wrapper.
 */
final class AirplaneModeGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private AirplaneModeGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new AirplaneModeGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.airplaneMode();
    }
}
