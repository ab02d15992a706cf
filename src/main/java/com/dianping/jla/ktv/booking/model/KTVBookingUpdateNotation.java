/*
 * Carries no data; its arrival tells subscribers to re-read badge counts.
 */
package com.dianping.jla.ktv.booking.model;

import com.meituan.android.paladin.b;

/**
 * KTV预订更新右上角消息数通知类
 */
public class KTVBookingUpdateNotation {
    static {
        b.a("db78a0789590df6f5528f1d1d30c9be0");
    }
}
