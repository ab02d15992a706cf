package com.sankuai.xm.base.util.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read without throwing for what it lacks: a missing object reads as an empty one,
 * a missing array as null and a missing number as 0. Only text that is no JSON object throws.
 */
public class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper(String text) throws JSONException {
        this(new JSONObject(text));
    }

    public JsonWrapper(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public int getInt(String name) {
        return json.optInt(name);
    }

    public JsonWrapper getObject(String name) {
        return new JsonWrapper(json.optJSONObject(name));
    }

    public JSONArray getArray(String name) {
        return json.optJSONArray(name);
    }
}
