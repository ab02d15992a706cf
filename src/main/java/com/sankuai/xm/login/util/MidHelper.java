/*
 * Formats a 64-bit mid as its "low|high" signed 32-bit halves, in the same way as
 * GidHelper.formatGid.
 */
package com.sankuai.xm.login.util;

public class MidHelper {
    public static String formatMid(long mid) {
        int low = (int)(mid & 0xffffffff);
        int high = (int)(mid >> 32);
        return Integer.toString(low) + "|" + Integer.toString(high);
    }
}
