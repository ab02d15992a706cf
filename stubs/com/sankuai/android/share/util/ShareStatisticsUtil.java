package com.sankuai.android.share.util;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;

import java.util.Map;

/**
 * Stand-in for the maker's share SDK (absent here): writes one share event (bid, cid, its tags)
 * through the app's statistics channel.
 */
public final class ShareStatisticsUtil {
    private ShareStatisticsUtil() {
    }

    public static void logEvent(Context context, String bid, String cid, Map<String, Object> tags) {
        Statistics.getChannel().writeModelClick(context == null ? "" : context.getClass().getName(), bid, tags, cid);
    }
}
