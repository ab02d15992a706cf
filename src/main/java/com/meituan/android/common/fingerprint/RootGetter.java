/*
 * Defers the static FingerprintManager.root() check until get() is called. Holding no state,
 * create() always returns the single shared instance.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class RootGetter implements InfoGetter {
    private static final RootGetter instance = new RootGetter();

    private RootGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.root();
    }
}
