/*
 * Binds a TelephonyManager at creation and, on each get(), passes it to the static
 * FingerprintManager.simCountry(), returning that result unchanged. create() makes a new wrapper
 * on every call.
 */
package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class SimCountryGetter implements InfoGetter {
    private final TelephonyManager telephony;

    private SimCountryGetter(TelephonyManager telephonyManager) {
        this.telephony = telephonyManager;
    }

    public static InfoGetter create(TelephonyManager telephonyManager) {
        return new SimCountryGetter(telephonyManager);
    }

    @Override
    public Object get() {
        return FingerprintManager.simCountry(this.telephony);
    }
}
