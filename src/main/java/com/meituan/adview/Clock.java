package com.meituan.adview;

/**
 * The clock the ad caches are aged by.
 */
class Clock {
    static long now() {
        return System.currentTimeMillis();
    }
}
