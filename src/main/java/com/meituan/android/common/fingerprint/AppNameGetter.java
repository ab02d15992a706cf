/*
 * Holds a FingerprintManager and calls its appName() anew on every get() rather than when built;
 * each create() call makes a fresh wrapper around the given manager.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class AppNameGetter implements InfoGetter {
    private final FingerprintManager manager;

    private AppNameGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new AppNameGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.appName();
    }
}
