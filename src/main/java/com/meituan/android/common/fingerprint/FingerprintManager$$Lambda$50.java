package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Holds no state, so every lambdaFactory$ caller shares the single static instance.
 */
final /* synthetic */ class FingerprintManager$$Lambda$50 implements InfoGetter {
    private static final FingerprintManager$$Lambda$50 instance = new FingerprintManager$$Lambda$50();

    private FingerprintManager$$Lambda$50() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.storage();
    }
}
