package com.dianping.base.push.pushservice.util;

import android.content.Context;

/**
 * The push service's clock, used for message expiry and log times.
 */
public class TimeUtils {

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
