/*
 * Supplies a source value on demand: each get() passes the provider captured by create() to the
 * static FingerprintManager.source(). The lookup therefore runs at call time, not at creation.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class SourceGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private SourceGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new SourceGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager.source(this.provider);
    }
}
