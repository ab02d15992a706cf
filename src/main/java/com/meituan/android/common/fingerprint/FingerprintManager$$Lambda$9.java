package com.meituan.android.common.fingerprint;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * One shared instance. root() is called again on every get(), and its result is never cached here.
 */
final /* synthetic */ class FingerprintManager$$Lambda$9 implements InfoGetter {
    private static final FingerprintManager$$Lambda$9 instance = new FingerprintManager$$Lambda$9();

    private FingerprintManager$$Lambda$9() {
    }

    public static InfoGetter lambdaFactory$() {
        return instance;
    }

    @Override
    public Object get() {
        return FingerprintManager.root();
    }
}
