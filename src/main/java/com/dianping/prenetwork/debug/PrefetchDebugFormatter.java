/*
 * Static helpers that turn a batch of PrefetchModel objects, and log timestamps, into display
 * strings for the debug screens.
 */
package com.dianping.prenetwork.debug;

import com.dianping.prenetwork.PrefetchCacheMode;
import com.dianping.prenetwork.PrefetchModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrefetchDebugFormatter {

    static {
        com.meituan.android.paladin.b.a("3f0d89383dc0afe8bdbde28fe6aade76");
    }

    public static String getFirstSchemaUrl(List<PrefetchModel> models) {
        // List.get throws on an empty list; PageFragment only passes non-empty batches.
        return models.get(0).schemaUrl;
    }

    public static String buildMatchSummary(List<PrefetchModel> models, int hitCount) {
        // The forwarded count is the batch size minus hitCount. Example: 4 models and 1 hit gives
        // 提前请求4个，匹配1个，转发3个.
        return "提前请求" + models.size() + "个，匹配" + hitCount + "个，转发" + (models.size() - hitCount) + "个";
    }

    public static String buildUpdateSummary(List<PrefetchModel> models) {
        int count = 0;
        for (PrefetchModel item : models) {
            if (item.cacheMode == PrefetchCacheMode.UPDATE) {
                count++;
            }
        }
        return "使用后更新" + count + "个";
    }

    /**
     * Same count as buildUpdateSummary, returned as a number instead of text.
     */
    public static int countUpdateMode(List<PrefetchModel> models) {
        int count = 0;
        for (PrefetchModel item : models) {
            if (item.cacheMode == PrefetchCacheMode.UPDATE) {
                count++;
            }
        }
        return count;
    }

    public static String formatMaxReduceTime(List<PrefetchModel> models) {
        // Starting at 0 means an empty list gives "0ms".
        long reduceTime = 0;
        for (PrefetchModel item : models) {
            if (item.getReduceTime() > reduceTime) {
                reduceTime = item.getReduceTime();
            }
        }
        return reduceTime + "ms";
    }

    public static String formatTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        Date date = calendar.getTime(); 
        // A new formatter is made on each call, using the default time zone. Milliseconds follow
        // the seconds after a colon.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return dateFormat.format(date);
    }

}
