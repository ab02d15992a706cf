package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * Binds the TelephonyManager given at creation and passes it to a static helper. No manager
 * instance is captured.
 */
final /* synthetic */ class FingerprintManager$$Lambda$47 implements InfoGetter {
    private final TelephonyManager arg$1;

    private FingerprintManager$$Lambda$47(TelephonyManager telephonyManager) {
        this.arg$1 = telephonyManager;
    }

    public static InfoGetter lambdaFactory$(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$47(telephonyManager);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$43(this.arg$1);
    }
}
