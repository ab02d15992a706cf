package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * The constructor is private, so instances come only from create(). Each is bound to the
 * provider passed there and uses it on every get().
 */
final class LocationGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private LocationGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new LocationGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager.location(this.provider);
    }
}
