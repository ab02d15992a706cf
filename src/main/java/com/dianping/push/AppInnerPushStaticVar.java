/*
 * Holds shared push constants: a broadcast action name and the tag that AppInnerPushController
 * uses to find and remove the banner view.
 */
package com.dianping.push;

import com.meituan.android.paladin.b;

public class AppInnerPushStaticVar {
    public static final String APP_INNER_PUSH_ACTION = "com.dianping.dppos.app.inner.push";
    // 顶部 view 相关
    public static final String APP_INNER_PUSH_VIEW_TAG = "app_inner_push_view";

    static {
        b.a("db65fb42d89187b4a1b1e407b1861c48");
    }
}
