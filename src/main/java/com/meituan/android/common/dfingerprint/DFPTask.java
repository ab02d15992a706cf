package com.meituan.android.common.dfingerprint;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;

/**
 * Where the fingerprint's background work runs: one shared pool for the process, whose idle
 * threads end.
 */
public class DFPTask {
    private static volatile Executor sExecutor;

    public static Executor obtainExecutor() {
        if (sExecutor == null) {
            synchronized (DFPTask.class) {
                if (sExecutor == null) {
                    sExecutor = Jarvis.b("dfp-task");
                }
            }
        }
        return sExecutor;
    }
}
