package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Binds the provider and hands it to a static helper on each get(). With no check here, a bad
 * provider only fails at that point.
 */
final /* synthetic */ class FingerprintManager$$Lambda$5 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$5(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$5(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$5(this.arg$1);
    }
}
