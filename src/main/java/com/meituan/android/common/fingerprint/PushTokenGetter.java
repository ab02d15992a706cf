package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * The provider reference is final and fixed at creation. Using a different provider means building
 * a new wrapper through create().
 */
final class PushTokenGetter implements InfoGetter {
    private final FingerprintInfoProvider provider;

    private PushTokenGetter(FingerprintInfoProvider fingerprintInfoProvider) {
        this.provider = fingerprintInfoProvider;
    }

    public static InfoGetter create(FingerprintInfoProvider fingerprintInfoProvider) {
        return new PushTokenGetter(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager.pushToken(this.provider);
    }
}
