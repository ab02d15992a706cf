/*
 * Gives the current time in milliseconds from an installable SystemClock, falling back to
 * System.currentTimeMillis when none is set.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.SystemClock;
import com.meituan.android.paladin.b;

public class ClockProxy {

    private static volatile SystemClock sSysClock;

    static {
        b.a("fe89e587bc1ddabf156d40d531279544");
    }

    public static void setSystemClock(SystemClock clock) {
        sSysClock = clock;
    }

    /**
     * System.currentTimeMillis Proxy
     *
     * @return time of the installed SystemClock or System.currentTimeMillis
     */
    public static long currentTimeMillis() {
        // Reading the volatile field once means the null check and the call use the same clock
        // even if another thread swaps it.
        SystemClock clock = sSysClock;
        if (clock != null) {
            return clock.getCurrentMillis();
        }
        return System.currentTimeMillis();
    }
}
