package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * The constructor is private, so instances come only from lambdaFactory$. Each is bound to the
 * provider passed there and uses it on every get().
 */
final /* synthetic */ class FingerprintManager$$Lambda$59 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$59(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$59(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$54(this.arg$1);
    }
}
