/*
 * FingerprintManager.business runs on each get() rather than at create(). Each create() makes a
 * new wrapper, and no result is cached.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds only the provider and no manager, so the helper it calls is static.
 */
final class BusinessGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private BusinessGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new BusinessGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        // The provider goes in exactly as it was given to create(), null included.
        return FingerprintManager.business(this.provider);
    }
}
