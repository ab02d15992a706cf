/*
 * Static helpers for reporting: readable network and bundle-type labels, cold-start page-name
 * suffixes, and the choice of whether to report, which is off for debuggable apps or debug-mode
 * environments.
 */
package com.meituan.android.fmp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.fmp.FmpEnabler;
import com.meituan.android.fmp.FmpEnvironment;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.common.utils.NetworkUtils;

public final class FmpUtils {

    static {
        PaladinResources.record("6076977461aca7c33a02545687d7f8e3");
    }
    
    private FmpUtils() {
    }

    /**
     * Maps NetworkUtils integer codes to display labels, with codes 1 and 2 both shown as 2G. A
     * null activity yields the error label, and any unlisted code yields the unknown label.
     */
    public static String getNetworkType(Activity activity) {
        if (activity == null) {
            return "错误";
        }
        switch (NetworkUtils.getNetworkType(activity)) {
            case -1:
                return "无网络";
            case 0:
                return "WIFI";
            case 1:
                return "2G";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "未知网络";
        }
    }

    /**
     * A class name longer than three characters that starts with "com" counts as Native. Anything
     * else, including null or empty, counts as MRN, so "comX" gives Native and "Home" gives MRN.
     */
    public static String getBundleType(String className) {
        if (!TextUtils.isEmpty(className)
                && className.length() > 3
                && "com".equals(className.substring(0, 3))) {
            return "Native";
        }
        return "MRN";
    }

    /**
     * When cold start is enabled and level is below 5, appends the last dot-separated segment of
     * className, joined by "_" unless level is 0. Example: ("home", 1, "a.b.Detail") gives
     * "home_Detail", and level 0 gives "homeDetail". Otherwise, or on any exception, pageName is
     * returned unchanged.
     */
    public static String appendSuffix(String pageName, int level, String className) {
        try {
            if (level < 5 && className != null && FmpEnabler.isColdStartEnabled()) {
                String[] strs = className.split("\\.");
                String path = strs[strs.length - 1];
                if (level != 0) {
                    pageName = pageName + "_";
                }
                return pageName + path;
            }
        } catch (Exception e) {
        }

        return pageName;
    }

    /**
     * A missing environment or context, or a failed check, defaults to reporting.
     */
    public static boolean shouldReport(FmpEnvironment environment) {
        if (environment == null || environment.getContext() == null) {
            return true;
        }
        try {
            return !(FmpUtils.isDebuggable(environment.getContext())
                    || environment.isDebugMode());
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    private static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return (context.getApplicationContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // ignore
        }
        return false;
    }
}
