/*
 * Defers the manager's inputMethod() lookup until get() runs, so the value reflects the moment of
 * the call. Each create() returns a new wrapper holding the given manager.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class InputMethodGetter implements InfoGetter {
    private final FingerprintManager manager;

    private InputMethodGetter(FingerprintManager fingerprintManager) {
        this.manager = fingerprintManager;
    }

    public static InfoGetter create(FingerprintManager fingerprintManager) {
        return new InputMethodGetter(fingerprintManager);
    }

    @Override
    public Object get() {
        return this.manager.inputMethod();
    }
}
