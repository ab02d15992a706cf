package com.meituan.android.common.fingerprint;

import android.net.ConnectivityManager;

/**
 * The manager and the ConnectivityManager are both fixed at creation. Each get() hands that same
 * ConnectivityManager to _lambda$setFingerprintInfo$12 and returns whatever it yields.
 */
final class FingerprintManager$$Lambda$14 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;
    private final ConnectivityManager arg$2;

    private FingerprintManager$$Lambda$14(FingerprintManager fingerprintManager, ConnectivityManager connectivityManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = connectivityManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, ConnectivityManager connectivityManager) {
        return new FingerprintManager$$Lambda$14(fingerprintManager, connectivityManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$12(this.arg$2);
    }
}
