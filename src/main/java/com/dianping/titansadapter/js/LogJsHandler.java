/*
 * Writes a page-supplied log line to NetworkLog, with optional tags, then answers the page.
 */
package com.dianping.titansadapter.js;

import com.dianping.networklog.NetworkLog;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.paladin.PaladinManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报日志
 */
public class LogJsHandler extends BaseJsHandler {
    static {
        PaladinManager.register("4b1d019eb0284422d515cc3b11b7f4c0");
    }

    @Override
    public void exec() {
        final JSONObject json = jsBean().argsJson;
        // A missing type defaults to 14, and missing text defaults to the empty string.
        int type = json.optInt("type", 14);
        String text = json.optString("text", "");
        // Absent or JSON-null tags produce an untagged log entry.
        if (json.isNull("tags")) {
            NetworkLog.log(text, type);
            jsCallback();
        } else {
            JSONArray jsonArray = json.optJSONArray("tags");
            // Tags that are present but not an array, for example "tags":"x", are rejected with
            // error 521, and nothing is logged.
            if (jsonArray == null) {
                jsCallbackError(521, "tags should be an array");
            } else {
                // Each element is turned into text, so ["a",3] gives the tags a and 3.
                String[] tags = new String[jsonArray.length()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = jsonArray.optString(i);
                }
                NetworkLog.logWithTags(text, type, tags);
                jsCallback();
            }
        }
    }
}
