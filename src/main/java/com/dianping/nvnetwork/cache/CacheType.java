package com.dianping.nvnetwork.cache;

/**
 * How an NV network request uses the local response cache (see
 * com.dianping.dataservice.mapi.CacheType, which the mapi layer maps onto these).
 */
public enum CacheType {
    DISABLED,
    NORMAL,
    HOURLY,
    DAILY,
    HALF_MONTH,
    PERMANENT,
    CRITICAL,
    SERVICE
}
