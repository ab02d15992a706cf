/*
 * Helpers for the statistics code: elementId2Bid builds a bid from the current page's cid, an
 * element id and an event type, and getPageScheme picks a string that identifies the page an
 * Activity was opened for.
 */
package com.dianping.gacompat;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

final class GACompatUtil {
    static {
        b.a("71febd8a443ea75faa81f46775f9ffa6");
    }

    private GACompatUtil() {
    }

    private static final String ACTION_VIEW = "view";
    private static final String ACTION_TAP = "tap";
    private static final String ACTION_SLIDE = "slide";

    public static String elementId2Bid(Object context, String elementId, int eventType) {
        // If no PageInfo exists for the context's page key, cid stays "".
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(AppUtil.generatePageInfoKey(context));
        String cid = "";
        if (pageInfo != null) {
            cid = pageInfo.getCid();
        }

        String action = "";
        if (eventType == GACompatAnalytics.EVENT_CLICK) {
            action = "_" + ACTION_TAP;
        } else if (eventType == GACompatAnalytics.EVENT_VIEW) {
            action = "_" + ACTION_VIEW;
        }

        // For example, cid "c1", element "e1" and EVENT_CLICK give "c1_e1_tap". With no page info
        // and EVENT_VIEW the result is "_e1_view", and any other type adds no suffix: "c1_e1".
        return cid + "_" + elementId + action;
    }

    /**
     * 依次获取
     * 1. host
     * 2. data string
     * 3. class://className
     */
    public static String getPageScheme(Activity activity) {
        // When a data Uri has a host only its host is returned, so path and query never become part of
        // the scheme.
        Uri uri = activity.getIntent().getData();
        if (uri != null && uri.getHost() != null) {
            return uri.getHost();
        }
        // Reached when there is no Uri or it has no host; then the whole data string is used.
        if (activity.getIntent().getDataString() != null) {
            return activity.getIntent().getDataString();
        }

        Class<? extends Activity> activityClass = activity.getClass();
        return "class://" + activityClass.getName();
    }
}
