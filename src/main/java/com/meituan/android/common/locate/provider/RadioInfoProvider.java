package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile radio a track's points were taken under: the device's telephony service.
 */
public class RadioInfoProvider {

    private final TelephonyManager telephonyManager;

    public RadioInfoProvider(Context context) {
        telephonyManager = context == null ? null
                : (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
