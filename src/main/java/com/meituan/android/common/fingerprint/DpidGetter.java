/*
 * Supplies a dpid value on demand by passing a captured FingerprintInfoProvider to the static
 * FingerprintManager.dpid(). A new wrapper is made for each create() call.
 */
package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class DpidGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private DpidGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new DpidGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        // The value is looked up afresh on every call, and nothing is cached here.
        return FingerprintManager.dpid(this.provider);
    }
}
