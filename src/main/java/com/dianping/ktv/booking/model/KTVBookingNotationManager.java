/*
 * Process-wide store that maps a notation key to a count. It is a lazily created singleton using
 * double-checked locking. Negative counts are ignored, unknown keys read as 0, and destroy drops
 * the instance, so the next instance() call starts with an empty map.
 */
package com.dianping.ktv.booking.model;

import com.meituan.android.paladin.b;

import java.util.HashMap;

/**
 * 标记管理器，负责提供标记的显示类别和对应的显示数量
 */
public class KTVBookingNotationManager {


    //单例实例
    private static KTVBookingNotationManager sInstance;

    //存放标记类别和数值的hash表
    private HashMap<String, Integer> mNotationMap;

    static {
        b.a("0a68cc747aebacd2dd9f2e8bee473c48");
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

    private KTVBookingNotationManager() {
        mNotationMap = new HashMap<>();
    }

    /**
     * 更新标记类别对应的数值信息
     *
     * @param key    标记的类别
     * @param number 标记的数值
     */
    public void updateNotation(String key, int number) {
        // A negative number leaves any earlier value for the key unchanged.
        if (number < 0) {
            return;
        }
        mNotationMap.put(key, number);
    }

    public int getNotationNumber(String key) {
        Integer number = mNotationMap.get(key);
        // A key that was never set reads as 0, not null.
        return number == null ? 0 : number;
    }

    /**
     * 销毁manager实例
     */
    public synchronized void destroy() {
        // Callers still holding the old instance keep its map. Only later instance() calls get a
        // new one.
        sInstance = null;
    }
}
