package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * A page host that hands the app's events (a sign-in, ...) on to its page.
 */
public interface EventHost {
    void dispatchEvent(String event, JSONObject data);
}
