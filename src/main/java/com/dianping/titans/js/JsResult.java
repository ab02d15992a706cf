package com.dianping.titans.js;

import com.dianping.titansmodel.TTResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The answer to an event the app dispatches or a script it runs in the page, with the named
 * values the handler puts in it beside the status fields.
 */
public class JsResult extends TTResult {
    private final JSONObject properties = new JSONObject();

    public void putProperty(String name, Object value) {
        try {
            properties.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToJSON(JSONObject object) {
        super.writeToJSON(object);
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
