package com.dianping.base.push.pushservice.util;

import android.os.Build;

/**
 * Which maker's system the device runs, as its build says.
 */
public class ROMUtils {

    public static boolean isMeiZu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
