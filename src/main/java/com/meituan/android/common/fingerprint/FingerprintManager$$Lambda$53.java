package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Each factory call makes a new wrapper bound to its own provider. The static helper gets that
 * provider every time get() is called.
 */
final /* synthetic */ class FingerprintManager$$Lambda$53 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$53(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$53(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$48(this.arg$1);
    }
}
