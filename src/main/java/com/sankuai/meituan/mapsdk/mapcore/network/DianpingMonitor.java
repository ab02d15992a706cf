/*
 * Process-wide monitoring service singleton. It reports under an app id and supplies a union id
 * read from the app's private shared preferences.
 */
package com.sankuai.meituan.mapsdk.mapcore.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class DianpingMonitor extends com.dianping.monitor.impl.BaseMonitorService {
    @SuppressLint("StaticFieldLeak")
    private static volatile DianpingMonitor instance;
    private final SharedPreferences preferences;

    static {
        com.meituan.android.paladin.b.a("db5ee1ca17a710a7cfefb9490a793803");
    }

    public static DianpingMonitor getInstance(Context context, int appId) {
        // Double-checked locking. The field is volatile, so other threads see a fully built
        // instance. The appId from the first call wins, and later values are ignored.
        if (instance == null) {
            synchronized (DianpingMonitor.class) {
                if (instance == null) {
                    // Storing the application context rather than the caller's keeps the static
                    // instance from holding an activity.
                    instance = new DianpingMonitor(context.getApplicationContext(), appId);
                }
            }
        }
        return instance;
    }

    private DianpingMonitor(Context context, int appId) {
        super(context, appId);
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected String getUnionid() {
        String unionId = preferences.getString("dpid", null);
        // A missing "dpid" entry gives an empty string rather than null.
        return unionId == null ? "" : unionId;
    }
}
