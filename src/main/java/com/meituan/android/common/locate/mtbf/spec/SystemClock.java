package com.meituan.android.common.locate.mtbf.spec;

/** The clock ClockProxy reads instead of the system's, once one is set. */
public interface SystemClock {

    long getCurrentMillis();
}
