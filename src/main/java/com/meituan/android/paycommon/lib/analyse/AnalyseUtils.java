/*
 * Sends analytics events to MtAnalyzer: "MGE" events built from up to four strings mapped to
 * cid/act/lab/val, and "MPT" page events with a name.
 */
package com.meituan.android.paycommon.lib.analyse;

import android.content.Context;

import com.meituan.android.common.analyse.MtAnalyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * MGE工具类
 */
public class AnalyseUtils {

    public static void mge(String... eventTypes) {
        if (eventTypes == null || eventTypes.length == 0) {
            return;
        }

        Map<String, Object> level1Val = new HashMap<String, Object>();

        // The cases fall through on purpose, so each length fills its own key and every lower one.
        // For example, ("a","b","c") gives cid=a, act=b, lab=c. With more than four values no case
        // matches and an empty map is still logged.
        switch (eventTypes.length) {
            case 4:
                level1Val.put("val", eventTypes[3]);

            case 3:
                level1Val.put("lab", eventTypes[2]);

            case 2:
                level1Val.put("act", eventTypes[1]);

            case 1:
                level1Val.put("cid", eventTypes[0]);
                break;
        }

        MtAnalyzer.getInstance().logEvent("MGE", level1Val);
    }

    /**
     * Each int is resolved as a string resource id. An empty array reaches mge(String...), which
     * returns without logging.
     */
    public static void mge(Context context, int... eventTypes) {
        if (context == null || eventTypes == null) {
            return;
        }

        String[] values = new String[eventTypes.length];
        for (int i = 0, size = eventTypes.length; i < size; i++) {
            values[i] = context.getString(eventTypes[i]);
        }

        mge(values);
    }

    public static void mpt(String pageCategory) {
        Map<String, Object> values = new HashMap<String, Object>();

        values.put("type", "page");
        values.put("name", pageCategory);

        MtAnalyzer.getInstance().logEvent("MPT", values);
    }

}
