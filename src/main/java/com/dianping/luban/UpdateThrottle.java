/*
 * Lets an update for a tag go through LubanService at most once per interval, counted from when
 * the tag was last marked or updated; tags never marked are ignored.
 */
package com.dianping.luban;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateThrottle {
    static {
        com.meituan.android.paladin.b.a("f31c113cf495d06a6589ec8c09cea181");
    }
    //5分钟以内仅允许更新一次
    private static int minIntervalMillis = 5 * 60 * 1000;

    private ConcurrentHashMap<String, Long> lastUpdateTimes = new ConcurrentHashMap<String, Long>();

    /**
     * The interval is static, so calling this on any instance changes it for every instance.
     */
    public void setMinIntervalMillis(int minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public UpdateThrottle() {
        super();
    }

    void updateIfDue(String tag, Map<String, String> m){
        if (TextUtils.isEmpty(tag)){
            return;
        }
        // Only tags recorded by markUpdated are considered.
        if (lastUpdateTimes.containsKey(tag)) {
            long lastUpdateTime = lastUpdateTimes.get(tag) == null ? 0 :  lastUpdateTimes.get(tag);
            long currentTime = now();
            long delt = currentTime - lastUpdateTime;
            // Example with the default 300,000 ms: marked at 1,000,000, a call at 1,200,000 is
            // 200,000 ms later and is skipped; a call at 1,400,000 is 400,000 ms later and passes,
            // since the stored time also exceeds the interval.
            if (delt > minIntervalMillis && minIntervalMillis < lastUpdateTime) {
                // The time is stored before the update call, so further calls within the new
                // interval are skipped.
                lastUpdateTimes.put(tag, now());
                LubanService.instance().update(tag, m);
            }
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Records now as the tag's last update, which both makes the tag eligible for updateIfDue and
     * starts its interval.
     */
    public void markUpdated(String appID) {
        lastUpdateTimes.put(appID, now());
    }
}
