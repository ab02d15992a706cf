/*
 * Captures a TelephonyManager rather than a FingerprintManager and passes it to the static
 * phoneType() on each get(). Each create() call builds a new wrapper around the given
 * TelephonyManager.
 */
package com.meituan.android.common.fingerprint;

import android.telephony.TelephonyManager;

import com.meituan.android.common.fingerprint.utils.InfoGetter;

final class PhoneTypeGetter implements InfoGetter {
    private final TelephonyManager telephony;

    private PhoneTypeGetter(TelephonyManager telephonyManager) {
        this.telephony = telephonyManager;
    }

    public static InfoGetter create(TelephonyManager telephonyManager) {
        return new PhoneTypeGetter(telephonyManager);
    }

    @Override
    public Object get() {
        return FingerprintManager.phoneType(this.telephony);
    }
}
