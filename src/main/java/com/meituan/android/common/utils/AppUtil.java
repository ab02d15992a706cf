package com.meituan.android.common.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device helpers of the shared libraries.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /** The device's Android id; "" when it can't be read. */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
