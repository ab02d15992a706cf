/*
 * Sends a FunctionTask to the thread its module's schedule mode asks for. That is the UI thread
 * through MCThreadUtil, a thread of this scheduler's own MCExecutor, or the calling thread.
 * instance() builds a new scheduler on every call, so each holder owns a separate executor, which
 * destory shuts down and reset purges.
 */
package com.meituan.doraemon.api.task;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.thread.MCExecutor;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MCRuntimeScheduler {
    public static final int RUN_ON_ORIGINAL = 0;
    public static final int RUN_ON_UI = 1;
    public static final int RUN_ON_SUB = 2;

    private final MCExecutor methodExecutor = new MCExecutor();

    static {
        b.a("a684daedee273659f10b86275d67e3f2");
    }

    private MCRuntimeScheduler() {
    }

    /**
     * Not a singleton: every call returns a new object with its own thread pool.
     */
    public static MCRuntimeScheduler instance() {
        return new MCRuntimeScheduler();
    }

    public void scheduleTask(@NonNull final FunctionTask task) {
        @MCRuntimeScheduler.ScheduleMode int schedule = task.baseModule.getScheduleMode();
        // Any value outside the three constants falls to the default branch and runs
        // synchronously, so the task has finished before scheduleTask returns.
        switch (schedule) {
            case MCRuntimeScheduler.RUN_ON_UI:
                runOnUIThread(task);
                break;
            case MCRuntimeScheduler.RUN_ON_SUB:
                runOnExecutorThread(task);
                break;
            case MCRuntimeScheduler.RUN_ON_ORIGINAL:
            default:
                // 默认直接在原线程上运行
                runOnOriginalThread(task);
                break;
        }
    }

    public void destory() {
        // After shutdown, tasks passed to scheduleTask for RUN_ON_SUB are dropped silently by the
        // discard policy.
        methodExecutor.destory();
    }

    public void reset() {
        // purge removes only cancelled Future tasks from the queue; plain Runnables queued through
        // execute stay.
        methodExecutor.reset();
    }

    private void runOnUIThread(@NonNull final Runnable runnable) {
        MCThreadUtil.executeOnUiThread(runnable);
    }

    private void runOnOriginalThread(@NonNull final Runnable runnable) {
        runnable.run();
    }

    private void runOnExecutorThread(@NonNull final Runnable runnable) {
        methodExecutor.execute(runnable);
    }

    @IntDef(value = {MCRuntimeScheduler.RUN_ON_ORIGINAL, // 在调用线程执行
            MCRuntimeScheduler.RUN_ON_UI, // 在 UI 线程执行
            MCRuntimeScheduler.RUN_ON_SUB})      // 在子线程执行
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScheduleMode {
    }

}
