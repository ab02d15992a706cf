/*
 * Reads tracking data from views. Views that implement GAViewDotter supply their own index, user
 * info, element string and event info, and other views fall back to defaults or, for the element
 * id, to their resource entry name. getChannel builds on getGaUserInfo, so it sees the same cloned
 * info.
 */
package com.dianping.judas.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.paladin.b;

/**
 * Get info from view.
 *
 */
public class Util {

    static {
        b.a("5d6a9bc9d6795f892f4b1ff4d58cc136");
    }

    /**
     * Returns Integer.MAX_VALUE unless the view is a GAViewDotter whose info has a non-null index,
     * so no real index is ever larger than the fallback.
     */
    public static int getIndexByView(final View v) {
        int index = Integer.MAX_VALUE;
        if (v instanceof GAViewDotter) {
            GAUserInfo info = ((GAViewDotter) v).getGAUserInfo();
            if (info != null && info.index != null) {
                index = info.index;
            }
        }

        return index;
    }

    @Nullable
    public static GAUserInfo getGaUserInfo(View view) {
        if (view == null) {
            return null;
        }

        GAUserInfo result = null;
        if (view instanceof GAViewDotter) {
            GAUserInfo info = ((GAViewDotter) view).getGAUserInfo();
            if (info != null) {
                // Hands back the result of clone() rather than the view's own info object.
                result = (GAUserInfo) info.clone();
            }
        }
        return result;
    }

    public static String getElementIdByView(final View v) {
        if(v == null){
            return "";
        }

        String gaStr = "";
        if (v instanceof GAViewDotter) {
            gaStr = ((GAViewDotter) v).getGAString();
        }

        // Falls back to the resource entry name of the view id. For example, "pkg:id/btn_buy"
        // becomes "btn_buy" after the last slash. getResourceName throws for a view with no valid
        // id; that exception is logged and leaves gaStr empty.
        if (TextUtils.isEmpty(gaStr)) {
            try {
                gaStr = v.getResources().getResourceName(v.getId());
                gaStr = gaStr.substring(gaStr.lastIndexOf("/") + 1);
            } catch (Exception e) {
                JudasLogger.debug("get elementId failed, no view.getId()");
            }

        }
        return gaStr;
    }

    public static EventInfo getEventInfo(View v, String action) {
        EventInfo result = null;

        if(v == null){
            return result;
        }

        if(v instanceof GAViewDotter){
            // Only the exact strings "click" and "view" map to an event type. Any other action, or
            // a view that is not a GAViewDotter, yields null.
            if(action.equals("click")){
                result = ((GAViewDotter) v).getEventInfo(GAViewDotter.EventType.CLICK);
            }else if(action.equals("view")){
                result = ((GAViewDotter) v).getEventInfo(GAViewDotter.EventType.VIEW);
            }
        }

        return result;
    }

    /**
     * Null when the view is null, is not a GAViewDotter, or has no info.
     */
    public static String getChannel(View view){
        GAUserInfo info = getGaUserInfo(view);
        if(info != null)
            return info.lx_channel;
        return null;
    }
}
