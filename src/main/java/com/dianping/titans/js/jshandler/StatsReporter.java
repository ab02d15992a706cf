package com.dianping.titans.js.jshandler;

import org.json.JSONObject;

/**
 * Told of each handler's answer to the page.
 */
public interface StatsReporter {
    void record(BaseJsHandler jsHandler, JSONObject resultJSON);
}
