package com.ta.utdid2.android.utils;

/**
 * Stand-in for the string helper of the device-id SDK (UTDID), which is not to be had: the one
 * check its callers use.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
