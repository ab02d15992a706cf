/*
 * Reports the heap in use by this runtime (total minus free) as a string, divided by 1024 twice.
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.meituan.android.paladin.PaladinResources;

public class MemoryParameter implements BasicParameter {
    private static final int NUMBER_TEN = 10;

    static {
        PaladinResources.register("c7e1e9dffbfc2db00f107c5ded0e25d2");
    }

    @Override
    public String getValue() {
        return String.valueOf(useSize() >> NUMBER_TEN);
    }

    public long useSize() {
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        // Subtraction binds before the shift, so this is (total - free) / 1024; getValue shifts
        // again, so 52428800 used bytes give "50".
        long useSize = totalSize - freeSize >> NUMBER_TEN;
        return useSize;

    }
}
