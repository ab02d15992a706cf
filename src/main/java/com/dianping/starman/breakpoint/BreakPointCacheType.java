/*
 * Cache kinds: none; hour, day or month dimensions; plus SERVICE.
 */
package com.dianping.starman.breakpoint;

public enum BreakPointCacheType {
    /**
     * 无缓存
     */
    NORMAL,
    /**
     * 加上小时维度
     */
    HOURLY,
    /**
     * 加上天维度
     */
    DAILY,
    /**
     * 加上月维度
     */
    MONTH,

    SERVICE
}
