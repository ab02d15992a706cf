package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Binds a manager and a TelephonyManager when built. Each get() passes that same TelephonyManager
 * to _lambda$setFingerprintInfo$34 and returns whatever it yields.
 */
final class FingerprintManager$$Lambda$37 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final FingerprintManager arg$1;
    private final TelephonyManager arg$2;

    private FingerprintManager$$Lambda$37(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        this.arg$1 = fingerprintManager;
        this.arg$2 = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(FingerprintManager fingerprintManager, TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$37(fingerprintManager, telephonyManager);
    }

    public Object get() {
        return this.arg$1._lambda$setFingerprintInfo$34(this.arg$2);
    }
}
