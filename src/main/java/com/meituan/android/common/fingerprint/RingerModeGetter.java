package com.meituan.android.common.fingerprint;

/**
 * Keeps the manager so ringerMode() runs only on get(); every create() call
 * makes a fresh wrapper.
 */
final class RingerModeGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private RingerModeGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new RingerModeGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.ringerMode();
    }
}
