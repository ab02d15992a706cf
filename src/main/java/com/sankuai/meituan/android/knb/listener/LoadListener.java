package com.sankuai.meituan.android.knb.listener;

import org.json.JSONObject;

/**
 * Told of the messages a page sends its container under the listener's name (a bridge call
 * "js://_?method=NAME&args=PARAMS" that no handler answers), each with the call's params.
 */
public interface LoadListener {
    String getName();

    void onMessage(JSONObject params);
}
