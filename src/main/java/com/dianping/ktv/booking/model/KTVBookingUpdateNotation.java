/*
 * Empty event posted by KTVBookingPollFragment after it writes new counts. Receivers must read the
 * counts from KTVBookingNotationManager.
 */
package com.dianping.ktv.booking.model;

import com.meituan.android.paladin.b;

/**
 * 更新标记的消息通知
 */
public class KTVBookingUpdateNotation {

    static {
        b.a("57bba4aced63f496ad63bcb89cc23ab0");
    }

    /**
     * 默认构造函数，不需要含有任何数据
     */
    public KTVBookingUpdateNotation() {

    }
}
