/*
 * Reads tracking data off views that implement GAViewDotter and returns fallbacks for every other
 * view: Integer.MAX_VALUE for the index, and null for user info, strings and event info.
 * getElementId prefers the dotter's GA string and otherwise uses the view's resource entry name.
 * getChannel reads lx_channel through the copying getter.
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
 * 获取view上的埋点信息
 */

public class GAViewUtils {

    static {
        b.a("5d6a9bc9d6795f892f4b1ff4d58cc136");
    }

    /**
     * 快速取得GAIndex。
     * 遍历View时，用这个可以很快的取得ga index。
     */
    public static int getGAIndex(View view) {
        // A null view, a non-dotter view, and a dotter without user info or index all give
        // Integer.MAX_VALUE.
        if (view instanceof GAViewDotter) {
            GAUserInfo userInfo = ((GAViewDotter) view).getGAUserInfo();
            if (userInfo != null && userInfo.index != null) {
                return userInfo.index;
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 取得GA用户信息（不拷贝）；view 不是 GAViewDotter 时为 null
     */
    @Nullable
    public static GAUserInfo getGAUserInfo(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAUserInfo() : null;
    }

    /**
     * 取得view上的GA标识；view 不是 GAViewDotter 时为 null
     */
    @Nullable
    public static String getGAString(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAString() : null;
    }

    /**
     * 取得GA用户信息，是个拷贝
     */
    @Nullable
    public static GAUserInfo getGAUserInfoCopy(View view) {
        if (view == null) {
            return null;
        } else {
            if (view instanceof GAViewDotter) {
                GAUserInfo userInfo = ((GAViewDotter) view).getGAUserInfo();
                // The result is clone() of the view's info rather than the getter's result itself;
                // null info gives null.
                return userInfo != null ? (GAUserInfo) userInfo.clone() : null;
            } else {
                return null;
            }
        }
    }

    /**
     * 取得view的标识
     */
    public static String getElementId(View view) {
        if (view == null) {
            return "";
        } else {
            String elementId = "";
            if (view instanceof GAViewDotter) {
                elementId = ((GAViewDotter) view).getGAString();
            }

            // A null or empty GA string falls back to the resource entry name, e.g.
            // "app:id/buy_btn" becomes "buy_btn".
            if (TextUtils.isEmpty(elementId)) {
                try {
                    String name = view.getResources().getResourceName(view.getId());
                    elementId = name.substring(name.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    JudasLogger.logError("get elementId failed, no view.getId()", new Object[0]);
                }
            }

            return elementId;
        }
    }

    /**
     * 取得不同click或者view埋点中的eventinfo
     */
    public static EventInfo getEventInfo2(View view, String eventType) {
        if (view == null) {
            return null;
        } else {
            EventInfo eventInfo = null;
            if (view instanceof GAViewDotter) {
                // Only "click" and "view" are recognized and other strings give null; for a dotter
                // view a null eventType throws NullPointerException.
                if (eventType.equals("click")) {
                    eventInfo = ((GAViewDotter) view).getEventInfo(GAViewDotter.EventType.CLICK);
                } else if (eventType.equals("view")) {
                    eventInfo = ((GAViewDotter) view).getEventInfo(GAViewDotter.EventType.VIEW);
                }
            }

            return eventInfo;
        }
    }

    /**
     * 取得渠道
     */
    public static String getChannel(View view) {
        // Null when the view is null, is not a dotter, or has no user info.
        GAUserInfo userInfo = getGAUserInfoCopy(view);
        return userInfo != null ? userInfo.lx_channel : null;
    }
}
