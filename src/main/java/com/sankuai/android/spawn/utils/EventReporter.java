/*
 * Builds JSON payloads for view-depth and item events and hands them to MgeReporter.report as cid,
 * act, lab and val.
 */
package com.sankuai.android.spawn.utils;

import com.google.gson.JsonObject;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class EventReporter {
    static {
        b.a("2179d5665f25fb29aa652cedf2bc113b");
    }

    public static void reportViewDepths(final String cid, final String act, final HashMap<String, String> extras, final HashMap<String, Integer> viewDepths) {
        // Sends one report per traceId. viewDepths must be non-null, and a null depth value fails
        // when it is unboxed.
        for (final String traceId : viewDepths.keySet()) {
            final int intValue = viewDepths.get(traceId).intValue();
            final JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("traceid", traceId);
            jsonObject.addProperty("viewdepth", Integer.valueOf(intValue));
            if (extras != null) {
                for (final String key : extras.keySet()) {
                    // Extras are copied into every payload; an extra named traceid or viewdepth
                    // replaces that property, because addProperty overwrites.
                    jsonObject.addProperty(key, extras.get(key));
                }
            }
            // lab is null and val carries the JSON payload.
            MgeReporter.report(cid, act, null, jsonObject.toString());
        }
    }

    public static void reportItem(final String cid, final String act, final String traceId, final HashMap<String, String> extras, final String itemId, final String itemType) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("traceid", traceId);
        if (extras != null) {
            for (final String key : extras.keySet()) {
                jsonObject.addProperty(key, extras.get(key));
            }
        }
        // Item id and type go in lab, while traceid and extras go in val.
        final JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("itemid", itemId);
        jsonObject2.addProperty("itemtype", itemType);
        MgeReporter.report(cid, act, jsonObject2.toString(), jsonObject.toString());
    }
}
