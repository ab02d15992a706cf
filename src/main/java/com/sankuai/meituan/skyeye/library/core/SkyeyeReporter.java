package com.sankuai.meituan.skyeye.library.core;

import com.dianping.networklog.Logan;

import java.util.Map;

/**
 * Skyeye's event report: a business flow's outcome (biz, event, type), with a description for a
 * failure and its params, written to the app's log (Logan), which uploads it.
 */
public class SkyeyeReporter {

    public static void report(String biz, String event, String type, Map<String, Object> params) {
        report(biz, event, type, null, params);
    }

    public static void report(String biz, String event, String type, String description, Map<String, Object> params) {
        StringBuilder log = new StringBuilder("skyeye ").append(biz).append('/').append(event).append(' ').append(type);
        if (description != null) {
            log.append(' ').append(description);
        }
        if (params != null) {
            log.append(' ').append(params);
        }
        Logan.w(log.toString(), 3);
    }
}
