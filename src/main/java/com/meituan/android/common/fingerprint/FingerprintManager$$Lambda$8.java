package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Forwards the provider bound at creation to a static helper on every get(). Nothing is computed
 * before that.
 */
final /* synthetic */ class FingerprintManager$$Lambda$8 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$8(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$8(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$7(this.arg$1);
    }
}
