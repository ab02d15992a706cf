package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds only the provider and no manager, so the helper it calls is static.
 */
final /* synthetic */ class FingerprintManager$$Lambda$54 implements InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$54(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$54(fingerprintInfoProvider);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$49(this.arg$1);
    }
}
