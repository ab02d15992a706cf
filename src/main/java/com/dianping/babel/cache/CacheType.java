package com.dianping.babel.cache;

/**
 * How a babel request uses the response cache; the same kinds as the mapi CacheType that
 * MApiClient maps from.
 */
public enum CacheType {
    DISABLED,
    NORMAL,
    HOURLY,
    DAILY,
    CRITICAL,
    SERVICE
}
