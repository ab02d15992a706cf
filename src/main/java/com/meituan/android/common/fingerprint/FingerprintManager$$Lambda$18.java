package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

/**
 * Captures only the TelephonyManager, with no manager instance. get() passes it to the static
 * _lambda$setFingerprintInfo$16 on every call.
 */
final class FingerprintManager$$Lambda$18 implements com.meituan.android.common.fingerprint.utils.InfoGetter {
    private final TelephonyManager arg$1;

    private FingerprintManager$$Lambda$18(TelephonyManager telephonyManager) {
        this.arg$1 = telephonyManager;
    }

    public static com.meituan.android.common.fingerprint.utils.InfoGetter lambdaFactory$(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$18(telephonyManager);
    }

    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$16(this.arg$1);
    }
}
