package com.dianping.jscore.model;

import org.json.JSONObject;

/**
 * A model that hands itself to the JS side as a JSON object.
 */
public interface Encoding {
    JSONObject encode();
}
