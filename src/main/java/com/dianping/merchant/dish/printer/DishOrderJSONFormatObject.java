/*
 * Adapts a JSONObject to DishOrderFormatObject using opt lookups, so a missing key or wrongly
 * typed value gives a default instead of an exception: "" for strings, 0 for ints, 0.0 for doubles
 * and an empty array for arrays. Each array element is wrapped in its own adapter of this type.
 */
package com.dianping.merchant.dish.printer;

import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONObject;

class DishOrderJSONFormatObject implements DishOrderFormatObject {

    private JSONObject orderJSONObject;

    static {
        b.a("e9561314adef42dbb620e1309d5e0c00");
    }

    public DishOrderJSONFormatObject(JSONObject orderJSONObject) {
        this.orderJSONObject = orderJSONObject;
    }

    @Override
    public String getString(String key) {
        return orderJSONObject.optString(key, "");
    }

    @Override
    public DishOrderFormatObject[] getArray(String key) {
        JSONArray array = orderJSONObject.optJSONArray(key);
        if (array == null) {
            return new DishOrderFormatObject[0];
        }
        // The result has the same length as the JSON array, filled index by index.
        DishOrderFormatObject[] result = new DishOrderFormatObject[array.length()];
        for (int i = 0; i < result.length; i++) {
            JSONObject object = array.optJSONObject(i);
            result[i] = new DishOrderJSONFormatObject(object);
        }
        return result;
    }

    @Override
    public int getInt(String key) {
        // A missing or non-numeric value gives 0, so callers cannot tell it apart from a real 0.
        return orderJSONObject.optInt(key, 0);
    }

    @Override
    public double getDouble(String key) {
        return orderJSONObject.optDouble(key, 0.0);
    }
}
