/*
 * Wraps a FingerprintManager so its debuggable() check runs only when get() is called. Each
 * create() call builds a new wrapper bound to the given manager.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class DebuggableGetter implements InfoGetter {
    private final FingerprintManager manager;

    private DebuggableGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new DebuggableGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.debuggable();
    }
}
