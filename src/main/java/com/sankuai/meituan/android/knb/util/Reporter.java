package com.sankuai.meituan.android.knb.util;

import com.meituan.android.common.babel.Babel;

import java.util.Map;

/**
 * The container's event reports (an offline hit, ...): a key and its values, through the app's log
 * reporting.
 */
public class Reporter {

    public static void report(String key, Map<String, Object> data) {
        Babel.log(key, data == null ? "" : new org.json.JSONObject(data).toString(), null);
    }
}
