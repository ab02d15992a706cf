/*
 * Dispatches a FunctionTask by the schedule mode its module reports. The task runs directly on the
 * calling thread, is posted to the UI thread, or is handed to an executor owned by this scheduler.
 * The owner stops that executor with destory or restarts it with reset.
 */
package com.meituan.doraemon.modules.basic.task;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.thread.MCExecutor;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MCRuntimeScheduler {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RUN_ON_ORIGINAL, RUN_ON_UI, RUN_ON_SUB})
    public @interface ScheduleMode {

    }

    public static final int RUN_ON_ORIGINAL = 0;
    public static final int RUN_ON_UI = 1;
    public static final int RUN_ON_SUB = 2;

    private final MCExecutor methodExecutor;

    static {
        b.a("aa93a5463b50265049b238cb93ca4808");
    }

    private MCRuntimeScheduler() {
        methodExecutor = new MCExecutor();
    }

    /**
     * Each call builds a separate scheduler with its own executor; there is no shared instance.
     */
    public static MCRuntimeScheduler instance() {
        return new MCRuntimeScheduler();
    }

    /**
     * The mode is read from the module on every call. Mode 2, for example, goes to the executor.
     * An out-of-range value such as 5 falls to the default branch and runs synchronously, like
     * mode 0.
     */
    public void scheduleTask(@NonNull FunctionTask task) {
        @ScheduleMode int mode = task.baseModule.getScheduleMode();
        switch (mode) {
            case RUN_ON_ORIGINAL:
                runOnOriginalThread(task);
                break;
            case RUN_ON_UI:
                runOnUIThread(task);
                break;
            case RUN_ON_SUB:
                runOnExecutorThread(task);
                break;
            default:
                runOnOriginalThread(task);
        }
    }

    public void destory() {
        methodExecutor.destory();
    }

    public void reset() {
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

}
