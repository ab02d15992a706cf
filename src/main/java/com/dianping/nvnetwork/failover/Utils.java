package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.util.Log;

/**
 * Log lines of the failover fetchers.
 */
public class Utils {

    /** The template with %s replaced by the content, tagged with the request's debug hash. */
    public static void log(String template, String content, int debugHash) {
        Log.d("failover", "[" + debugHash + "] " + (template == null ? content : template.replace("%s", String.valueOf(content))));
    }
}
