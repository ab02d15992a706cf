package com.meituan.android.common.fingerprint;

/**
 * Defers lastUpdateTime() on the held manager until get(). Every create() call
 * returns a new wrapper.
 */
final class LastUpdateTimeGetter implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager manager;

    private LastUpdateTimeGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter create(FingerprintManager fingerprintManager) {
        return new LastUpdateTimeGetter(fingerprintManager);
    }

    public Object get() {
        return this.manager.lastUpdateTime();
    }
}
