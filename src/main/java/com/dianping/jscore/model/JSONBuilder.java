/*
 * Builds a JSON object step by step with chained put calls, turning nulls and Encoding values into
 * JSON forms, then exposes the result as a string, the JSONObject itself or a Value.
 */
package com.dianping.jscore.model;

import com.dianping.jscore.Value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    static {
        com.meituan.android.paladin.b.a("b0d015a7178ceb3d97b728dd669d4a5e");
    }

    private final JSONObject jsonObject;

    public JSONBuilder() {
        jsonObject = new JSONObject();
    }

    /**
     * Wraps the given object as is, so later puts change that same object.
     */
    public JSONBuilder(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONBuilder put(String name, Object value) {
        try {

            // JSONObject.NULL keeps the key present, whereas putting plain null into org.json
            // removes the mapping.
            if (value == null) {
                jsonObject.put(name, JSONObject.NULL);
            }else if (value instanceof Encoding) {
                jsonObject.put(name, ((Encoding)value).encode());
            }else if (value instanceof Encoding[]) {
                JSONArray array = new JSONArray();
                for (Encoding v : (Encoding[])value) {
                    array.put(v.encode());
                }
                jsonObject.put(name, array);
            }else{
                jsonObject.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public JSONObject toJSONObject() {
        return jsonObject;
    }

    public Value toValue() {
        return new Value(jsonObject);
    }
}
