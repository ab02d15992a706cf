package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Each create() call makes a new wrapper bound to the given manager, and the call runs again
 * on every get().
 */
final class LocationProvidersGetter implements InfoGetter {
    private final FingerprintManager manager;

    private LocationProvidersGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new LocationProvidersGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.locationProviders();
    }
}
