/*
 * Adapts an org.json JSONObject to PrintDataNode for orders passed in as JSON. Every getter uses
 * an opt reader with a default, so absent keys give "", 0 or an empty array instead of throwing.
 */
package com.dianping.merchant.dish.printer;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonPrintData implements PrintDataNode {

    private JSONObject json;

    static {
        com.meituan.android.paladin.b.a("e9561314adef42dbb620e1309d5e0c00");
    }

    public JsonPrintData(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getString(String key) {
        return json.optString(key, "");
    }

    @Override
    public PrintDataNode[] getObjects(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return new PrintDataNode[0];
        }

        int l = array.length();
        PrintDataNode[] objects = new PrintDataNode[l];
        for (int i = 0; i < l; ++i) {
            // Elements are wrapped in array order.
            JSONObject object = array.optJSONObject(i);
            objects[i] = new JsonPrintData(object);
        }
        return objects;
    }

    @Override
    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    @Override
    public double getDouble(String key) {
        return json.optDouble(key, 0);
    }
}
