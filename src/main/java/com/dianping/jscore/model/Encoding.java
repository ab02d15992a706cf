package com.dianping.jscore.model;

import com.dianping.jscore.JavaScriptInterface;

import org.json.JSONObject;

/**
 * A model that hands itself to the JS side as a JSON object, with the functions (if any) it
 * offers scripts under their names.
 */
public interface Encoding {
    JSONObject encode();

    default String[] getFunctionNames() {
        return new String[0];
    }

    default JavaScriptInterface[] getFunctions() {
        return new JavaScriptInterface[0];
    }
}
