package com.dianping.dataservice.mapi;

/**
 * How a mapi request uses the local cache, and how long a cached answer stays fresh.
 * <ul>
 * <li>DISABLED: never cached.</li>
 * <li>NORMAL, HOURLY, DAILY, HALF_MONTH, PERMANENT: a fresh cached answer is used first; otherwise
 * the network, and an expired cached answer when the network fails.</li>
 * <li>CRITICAL: the network first, the cached answer (of any age) only when it fails.</li>
 * <li>SERVICE: the server's cache policy (ETag and Cache-Policy headers) decides.</li>
 * </ul>
 */
public enum CacheType {
    DISABLED(0),
    NORMAL(5 * 60 * 1000L),
    HOURLY(60 * 60 * 1000L),
    DAILY(24 * 60 * 60 * 1000L),
    HALF_MONTH(15 * 24 * 60 * 60 * 1000L),
    PERMANENT(Long.MAX_VALUE),
    CRITICAL(Long.MAX_VALUE),
    SERVICE(0);

    private final long maxAge;

    CacheType(long maxAge) {
        this.maxAge = maxAge;
    }

    /** How long a cached answer stays fresh, in milliseconds. */
    public long maxAge() {
        return maxAge;
    }
}
