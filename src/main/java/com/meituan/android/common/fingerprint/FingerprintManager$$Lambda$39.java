package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

/**
 * Captures a FingerprintInfoProvider instead of the manager. Each get() passes that provider to
 * the static _lambda$setFingerprintInfo$36, so it stays referenced while this wrapper lives.
 */
final class FingerprintManager$$Lambda$39 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintInfoProvider arg$1;

    private FingerprintManager$$Lambda$39(FingerprintInfoProvider fingerprintInfoProvider) {
        this.arg$1 = fingerprintInfoProvider;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintInfoProvider fingerprintInfoProvider) {
        return new FingerprintManager$$Lambda$39(fingerprintInfoProvider);
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$36(this.arg$1);
    }
}
