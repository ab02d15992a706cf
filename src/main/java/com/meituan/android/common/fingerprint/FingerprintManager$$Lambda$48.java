package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

/**
 * There is no null check here. A null TelephonyManager is stored as given and handed to the helper
 * when get() runs.
 */
final /* synthetic */ class FingerprintManager$$Lambda$48 implements InfoGetter {
    private final TelephonyManager arg$1;

    private FingerprintManager$$Lambda$48(TelephonyManager telephonyManager) {
        this.arg$1 = telephonyManager;
    }

    public static InfoGetter lambdaFactory$(TelephonyManager telephonyManager) {
        return new FingerprintManager$$Lambda$48(telephonyManager);
    }

    @Override
    public Object get() {
        return FingerprintManager._lambda$setFingerprintInfo$44(this.arg$1);
    }
}
