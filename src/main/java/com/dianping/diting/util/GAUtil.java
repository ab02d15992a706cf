/*
 * Static helpers for analytics ids. One builds an element bid from the page's cid; the other
 * derives a page scheme string from an Activity's launch intent.
 */
package com.dianping.diting.util;

import android.app.Activity;
import android.net.Uri;

import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.utils.AppUtil;

public final class GAUtil {

    private static final String ACTION_TAP   = "tap";
    private static final String ACTION_VIEW = "view";
    private static final String ACTION_SLIDE = "slide";

    private GAUtil() {

    }

    /**
     * 用来拼接BID
     * @param context page object used to look up the cid
     * @param elementId
     * @param action 2 appends "_tap", 1 appends "_view"
     */
    public static String elementId2Bid(Object context, String elementId, int action) {
        // The page must already have page info registered, because its cid is read without a null
        // check.
        PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(AppUtil.generatePageInfoKey(context));
        String actionStr = "";
        // Example: cid "c1", elementId "btn" and action 2 give "c1_btn_tap". Any action other than
        // 1 or 2 adds no suffix, giving "c1_btn".
        if(action == 2){
            actionStr = "_tap";
        }else if(action == 1){
            actionStr = "_view";
        }
        return pageInfo.getCid() + "_" + elementId + actionStr;
    }


    public static String getPageScheme(Activity activity){
        Uri uri = activity.getIntent().getData();
        if(uri != null && uri.getHost() != null) {
            return uri.getHost();
        }else {
            String dataUri = activity.getIntent().getDataString();
            return dataUri != null ? dataUri:"class://"+activity.getClass().getName();
        }
    }
}
