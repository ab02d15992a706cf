/*
 * Returns FingerprintManager.localTime() on each get(), so the value is read at call time.
 * create() always hands back one shared, stateless instance.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class LocalTimeGetter implements InfoGetter {
    private static final LocalTimeGetter instance = new LocalTimeGetter();

    private LocalTimeGetter() {
    }

    public static InfoGetter create() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.localTime();
    }
}
