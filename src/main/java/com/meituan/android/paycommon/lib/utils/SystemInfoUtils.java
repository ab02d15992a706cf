package com.meituan.android.paycommon.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The device facts the pay server is told: the SIM's subscriber id (IMSI), null when it can't be read. */
public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    public static String getIMSI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager == null ? null : manager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
