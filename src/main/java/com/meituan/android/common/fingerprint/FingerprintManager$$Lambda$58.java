package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so the one static instance is handed to every caller of lambdaFactory$.
 */
final /* synthetic */ class FingerprintManager$$Lambda$58 implements InfoGetter {
    private static final FingerprintManager$$Lambda$58 instance = new FingerprintManager$$Lambda$58();

    private FingerprintManager$$Lambda$58() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$53();
    }
}
