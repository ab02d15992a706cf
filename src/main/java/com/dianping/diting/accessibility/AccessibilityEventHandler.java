/*
 * Reports view clicks seen through accessibility events. For a click it reads the page key, click
 * bid and user info that were tagged on the view. It then writes a model click to the channel
 * named in the user info, or to the default channel. Other event types are ignored.
 */
package com.dianping.diting.accessibility;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dianping.diting.DTUserInfo;
import com.dianping.diting.util.ViewTagUtil;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

class AccessibilityEventHandler {

    public static void handleEvent(View source, int eventType) {
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                String pageKey = ViewTagUtil.getViewPageKey(source);
                // 2 is the click bid type
                String bid =  ViewTagUtil.getViewBid(source, 2);
                DTUserInfo dtUserinfo = ViewTagUtil.getViewUserInfo(source);
                // A view with no page-key tag is attributed to the page key generated from its
                // Context.
                pageKey = pageKey == null ? AppUtil.generatePageInfoKey(source.getContext()): pageKey;
                HashMap<String, Object> dtUserInfoMap = null;
                String channel = null;
                // Without user info, both the extra map and the channel stay null, so the click
                // goes to the default channel with a null map.
                if(dtUserinfo != null){
                    dtUserInfoMap = new HashMap<String, Object>();
                    dtUserinfo.writeToMap(dtUserInfoMap);
                    channel = dtUserinfo.getChannel();
                }
                (TextUtils.isEmpty(channel) ? Statistics.getChannel():Statistics.getChannel(channel))
                        .writeModelClick(pageKey,bid, dtUserInfoMap);
                break;
            default:
                break;
        }
    }
}
