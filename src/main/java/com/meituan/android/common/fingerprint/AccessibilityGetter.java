/*
 * Wraps a FingerprintManager so that its accessibility() runs only when get() is called; each
 * create() call builds a new wrapper.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class AccessibilityGetter implements InfoGetter {
    private final FingerprintManager manager;

    private AccessibilityGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    /**
     * The sole factory, since the constructor is private.
     */
    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new AccessibilityGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.accessibility();
    }
}
