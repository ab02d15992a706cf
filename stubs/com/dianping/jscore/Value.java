package com.dianping.jscore;

import org.json.JSONObject;

/**
 * Stand-in for the maker's JS engine SDK (jscore): a value handed between Java and the JS
 * engine. Here it carries a JSON object, which JSExecutor turns into a JS object.
 */
public class Value {

    private final String json;

    public Value(JSONObject object) {
        this.json = object == null ? "null" : object.toString();
    }

    /** The value as JSON text. */
    String json() {
        return json;
    }
}
