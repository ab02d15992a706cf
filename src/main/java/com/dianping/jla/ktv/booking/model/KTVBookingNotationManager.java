/*
 * A lazily created, process-wide singleton that holds badge counts keyed by button key. The poll
 * fragment writes the counts and the order-manage fragment reads them, and an absent key reads as
 * 0.
 */
package com.dianping.jla.ktv.booking.model;

import com.meituan.android.paladin.b;

import java.util.HashMap;

/**
 * KTV预订按钮右上角红点消息数管理类
 */
public class KTVBookingNotationManager {
    private static KTVBookingNotationManager sInstance;

    static {
        b.a("02e9af0a1760044b134c2e00d1dcca3d");
    }

    private KTVBookingNotationManager() {

    }

    public static KTVBookingNotationManager instance() {
        if (sInstance == null) {
            synchronized (KTVBookingNotationManager.class) {
                if (sInstance == null) {
                    sInstance = new KTVBookingNotationManager();
                }
            }
        }

        return sInstance;
    }

    private HashMap<String, Integer> mNotationMap = new HashMap<>();

    /**
     * 更新按钮右上角消息红点消息数
     * @param key 按钮key
     * @param num 消息数
     */
    public void updateNotation(String key, int num) {
        // A negative count is ignored, and the previous value for the key stays in place.
        if (num < 0) {
            return;
        }
        mNotationMap.put(key, num);
    }

    public int getNotationNumber(String key) {
        Integer result = mNotationMap.get(key);
        return result == null ? 0 : result;
    }

    /**
     * Drops only the static reference. The next instance() call builds a fresh instance with an
     * empty map.
     */
    public synchronized void destroy() {
        sInstance = null;
    }
}
