package com.sankuai.ehcore.tools;

import java.util.Map;

/**
 * The enhanced page's view events (bid on page cid), reported to the container's log.
 */
public class PayStatistics {
    public static void reportEvent(String pageKey, String bid, Map<String, Object> params, String cid) {
        EhLogger.logDetail("event " + cid + "/" + bid, pageKey + " " + params);
    }

    public static void reportEvent(String pageKey, String bid, String cid) {
        reportEvent(pageKey, bid, null, cid);
    }
}
