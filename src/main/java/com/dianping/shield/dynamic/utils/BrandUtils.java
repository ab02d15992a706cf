package com.dianping.shield.dynamic.utils;

import com.meituan.android.mrn.utils.ConversionUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Helpers the dynamic-module bridge modules use to hand a script's values to native services.
 */
public final class BrandUtils {

    private BrandUtils() {
    }

    /** Whether the app wears the other brand than dp's (this app is the dp-branded one). */
    public static boolean isAlternateBrand() {
        return !DMUtils.isDP();
    }

    /** The url of a module page's script, as its host name (the page's picassojs parameter) gives it. */
    public static String getPageUrl(String hostName) {
        return hostName;
    }

    /** The module name a module's script is told, as its host name gives it. */
    public static String getModuleName(String hostName) {
        return hostName;
    }

    /** The script's object as the value map a statistics event carries (nested objects as maps, arrays as lists). */
    public static Map<String, Object> toMap(JSONObject json) {
        return ConversionUtil.convertJSONToMap(json);
    }
}
