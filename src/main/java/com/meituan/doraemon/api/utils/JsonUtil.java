/*
 * Converts JSONArrays to string lists and deep-copies org.json trees. cloneJSONValue dispatches on
 * type, and cloneJSONArray and cloneJSONObject call it for every entry, so nested objects and
 * arrays are copied at each level. Other values, such as strings, numbers and booleans, are placed
 * into the copy as the same references. An entry whose read throws JSONException is printed and
 * skipped, and the remaining entries are still processed.
 */
package com.meituan.doraemon.api.utils;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    static {
        b.a("5ed597c969f7e555ba972e2971612f82");
    }

    public static List<String> jsonArrayToStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            // A null array yields Collections.emptyList(), which rejects additions, unlike the
            // ArrayList returned for non-null input.
            return Collections.emptyList();
        }
        List<String> ret = new ArrayList<>(2);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ret.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 深拷贝 JSON 值, 嵌套的 JSONObject 和 JSONArray 会被逐层复制
     *
     * @param rawValue
     * @return
     */
    public static Object cloneJSONValue(Object rawValue) {
        if (rawValue == null) {
            return null;
        }

        // Returns the NULL sentinel itself, so explicit JSON nulls stay nulls in the copy.
        if (rawValue == JSONObject.NULL) {
            return JSONObject.NULL;
        }

        if (rawValue instanceof JSONObject) {
            return cloneJSONObject((JSONObject) rawValue);
        } else if (rawValue instanceof JSONArray) {
            return cloneJSONArray((JSONArray) rawValue);
        } else {
            // Any value that is neither a JSONObject nor a JSONArray is put into the copy as the
            // same reference.
            return rawValue;
        }
    }

    public static JSONArray cloneJSONArray(JSONArray rawArray) {
        if (rawArray == null) {
            return null;
        }
        JSONArray clonedArray = new JSONArray();

        for (int i = 0; i < rawArray.length(); i++) {
            try {
                clonedArray.put(cloneJSONValue(rawArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return clonedArray;
    }


    public static JSONObject cloneJSONObject(JSONObject rawJson) {
        if (rawJson == null) {
            return null;
        }

        JSONObject obj = new JSONObject();

        Iterator<String> keys = rawJson.keys();
        String curKey;
        while (keys.hasNext()) {
            curKey = keys.next();
            try {
                // Keys are copied in the order rawJson.keys() yields them, and each value is
                // cloned through cloneJSONValue.
                obj.put(curKey, cloneJSONValue(rawJson.get(curKey)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
