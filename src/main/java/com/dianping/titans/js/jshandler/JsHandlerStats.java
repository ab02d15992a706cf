/*
 * Counts JS bridge call results, grouped by page, method, status and error code, and reports them
 * in batches. record() builds a key from the handler and its result JSON and increments that key's
 * count in a static concurrent map shared by all instances. flush() moves every count out of the
 * map and sends each one to StatisticsUtil.reportCount. flush() runs once the map holds 100
 * distinct keys, and other callers can also invoke it directly.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.util.StatisticsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class JsHandlerStats implements StatsReporter {

    static {
        com.meituan.android.paladin.b.a("64d5c115292b8c4d0f58748ec7c24833");
    }

    /**
     * Static, so counts from every handler instance and thread go into one map until the next
     * flush.
     */
    private final static ConcurrentHashMap<StatsKey, Long> counts = new ConcurrentHashMap<>();

    // Reports all accumulated counts and resets them.
    public static void flush() {
        // Moving each entry out of the map lets recording go on while the reports are sent.
        Map<StatsKey, Long> dupCounts = new HashMap<>();
        // Iteration over a ConcurrentHashMap key set is weakly consistent. Keys added by record()
        // during the loop may be missed, and they stay in the map for a later flush.
        for (StatsKey key : counts.keySet()) {
            Long removed = counts.remove(key);
            if (removed != null) {
                // A key removed here and then re-added by another thread can come up again in the
                // same loop, so its counts are summed rather than overwritten.
                Long prev = dupCounts.get(key);
                dupCounts.put(key, prev == null ? removed : prev + removed);
            }
        }
        for (Map.Entry<StatsKey, Long> entry : dupCounts.entrySet()) {
            StatsKey cached = entry.getKey();
            Long value = entry.getValue();
            // The timestamp is in seconds and comes from the key object that was stored first.
            StatisticsUtil.reportCount(cached.timestamp, "titansx-bridge", cached.params, value);
        }
    }

    @Override
    public void record(BaseJsHandler jsHandler, JSONObject resultJSON) {
        try {
            final HashMap<String, Object> counterParams = new HashMap<>();
            try {
                // If pageName() or jsHost() throws, no "page" entry is added. A null return still
                // adds the key, so the fallback below covers only the exception case.
                counterParams.put("page", KNBDebugHelper.pageName(jsHandler.jsHost().getUrl()));
            } catch (Exception ex) {
                // do nothing;
            }
            if (!counterParams.containsKey("page")) {
                counterParams.put("page", "unknown");
            }
            // Falls back to the handler's simple class name when the bean's methodName is null or
            // empty.
            counterParams.put("method", TextUtils.isEmpty(jsHandler.jsBean().methodName) ? jsHandler.getClass().getSimpleName() : jsHandler.jsBean().methodName);
            // optString yields "" for missing fields, so results without status or errorCode still
            // group together.
            counterParams.put("status", resultJSON.optString("status"));
            counterParams.put("code", resultJSON.optString("errorCode"));
            StatsKey cached = new StatsKey(counterParams);
            boolean done;
            // Compare-and-set retry loop. For example, if two threads both read 3, only
            // replace(key, 3, 4) succeeds; the other re-reads 4 and writes 5, so no increment is
            // lost.
            do {
                Long count = counts.get(cached);
                // Replacing the value of an existing key keeps the stored key, so its timestamp is
                // that of the first record since the last flush.
                if (count == null) {
                    done = counts.putIfAbsent(cached, 1L) == null;
                } else {
                    done = counts.replace(cached, count, count + 1);
                }
            } while (!done);
            // The threshold counts distinct keys, not total calls, and the flush runs on the
            // recording thread.
            if (counts.size() >= 100) {
                flush();
            }
        } catch (Throwable t) {
            // do nothing;
        }
    }

    private final static class StatsKey {

        /**
         * Holds a private copy of the params, so later changes to the caller's map do not alter
         * the key or its hash.
         */
        final HashMap<String, Object> params = new HashMap<String, Object>();
        final long timestamp;

        StatsKey(Map<String, Object> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            // Seconds since the epoch, taken when the key is built.
            timestamp = System.currentTimeMillis() / 1000;
        }

        @Override
        public final int hashCode() {
            return params.hashCode();
        }

        // A null value matches a missing or empty value on the other key.
        @Override
        public final boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof StatsKey))
                return false;
            StatsKey that = (StatsKey) o;
            // Equal sizes are required first, so the loop only needs to walk this key's entries.
            if (params.size() != that.params.size()) {
                return false;
            } else {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    Object thatValue = that.params.get(entry.getKey());
                    if (value == null) {
                        if (thatValue != null && !TextUtils.isEmpty(thatValue.toString())) {
                            return false;
                        }
                    } else {
                        if (!value.equals(thatValue)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
    }
}
