package com.meituan.android.common.holmes.trace;

import android.util.Log;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;
import com.meituan.android.common.holmes.util.GsonUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The method trace's shared state for its producer and consumer threads: whether tracing runs
 * (once Holmes is started, when its strategy traces), where errors go (the trace database's
 * listener), local logs, and the latch a crash waits on until the traces before it are written.
 */
public final class TraceDelegate {

    private static final TraceDelegate INSTANCE = new TraceDelegate();

    private final CountDownLatch crashCountDownLatch = new CountDownLatch(1);

    private TraceDelegate() {
    }

    public static TraceDelegate getInstance() {
        return INSTANCE;
    }

    public boolean isRun() {
        return Holmes.getContext() != null && Holmes.getStrategy().useTrace();
    }

    public void error(Throwable t, boolean isError) {
        TraceDBManager.getInstance().onError(t, isError);
    }

    /** Writes a local log with the traced calls just before it to the system log, under its tag. */
    public void logLocal(String tag, List<TraceLog> traceLogs) {
        Log.i("Holmes-" + tag, GsonUtil.getGson().toJson(traceLogs));
    }

    /** The traces before a crash are written: the crash may go on. */
    public void notifyCrashCountDownLatch() {
        crashCountDownLatch.countDown();
    }
}
