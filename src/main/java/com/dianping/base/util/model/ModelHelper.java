package com.dianping.base.util.model;

import com.dianping.archive.DPObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Mapi models as JSON for pages. An archived object names its members only by the 16-bit hash
 * of their names, so each member's key is that hash as four hex digits ("0x1a2b"), which a page
 * computes from the name it reads.
 */
public class ModelHelper {
    public static String dpObj2JSON(DPObject object) {
        try {
            return toJSON(object).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static JSONObject toJSON(DPObject object) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<Integer, Object> member : object.members().entrySet()) {
            json.put(String.format("0x%04x", member.getKey() & 0xffff), toValue(member.getValue()));
        }
        return json;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof DPObject) {
            return toJSON((DPObject) value);
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) {
                array.put(toValue(item));
            }
            return array;
        }
        if (value instanceof int[]) {
            JSONArray array = new JSONArray();
            for (int item : (int[]) value) {
                array.put(item);
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
