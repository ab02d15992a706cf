/*
 * Static-only logger with a private constructor. init and both logFmp variants do nothing, and
 * isEnabled always returns false.
 */
package com.meituan.hotel.android.hplus.fmplog;

import android.content.Context;

import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;

public class FmpLog {

    static {
        PaladinResources.register("75e9896976b962ffb1a75612964c553f");
    }

    private FmpLog() {
    }


    public static void init(Context context) {
    }

    public static void logFmp(String pageName, float fcp, long fmp) {
    }

    public static void logFmpWithParams(String pageName, float fcp, long fmp, HashMap<String, Object> extra) {
    }

    public static boolean isEnabled() {
        return false;
    }
}
