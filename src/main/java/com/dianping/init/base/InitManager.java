/*
 * Collects startup steps, each bound to a process name, and runs them in three phases. onInit
 * calls init() on the caller's thread for each matching step and queues every entry. It then hands
 * onAsyncInit to Jarvis, which drains the queue and calls asyncInit() on the matching ones.
 * secondaryInit() calls sencondaryInit() whenever it is invoked. Failures are logged per step and
 * never stop the others, and subclasses can override the record hooks to time each step.
 */
package com.dianping.init.base;

import com.dianping.app.DPApplication;
import com.dianping.codelog.NovaCodeLog;
import com.meituan.metrics.speedmeter.b;
import com.sankuai.android.jarvis.Jarvis;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 完成各个模块的初始化工作
 */
public abstract class InitManager {

    /**
     * Registration order is run order for all three phases. Steps must be registered before
     * onInit, since the async loop expects exactly this many queued entries.
     */
    protected final List<ProcessSpec.ProcessEntry<IAppInit>> inits = new LinkedList<>();
    /**
     * Filled by onInit and drained on the async thread; it holds matching and non-matching entries
     * alike.
     */
    protected final BlockingDeque<ProcessSpec.ProcessEntry<IAppInit>> queue = new LinkedBlockingDeque<>();
    protected final ProcessSpec mProcessConfig;

    public b syncTask = b.a("dppos_sync_init_task");
    public b asyncTask = b.a("dppos_async_init_task");
    public b secondaryTask = b.a("dppos_secondary_init_task");

    public InitManager(DPApplication application) {
        mProcessConfig = new ProcessSpec(application);
    }

    /**
     * These wrappers differ only in the process name given to createEntry; whether a step runs is
     * read later from entry.isProcessMatch.
     */
    public final void registerOnAllProcess(IAppInit init) {
        inits.add(mProcessConfig.createEntry("all", init));
    }

    public final void registerOnMainProcess(IAppInit init) {
        inits.add(mProcessConfig.createEntry("main", init));
    }

    public final void registerOnPushProcess(IAppInit init) {
        inits.add(mProcessConfig.createEntry("push", init));
    }

    public final void registerOnProcess(String process, IAppInit init) {
        inits.add(mProcessConfig.createEntry(process, init));
    }

    public void initApplication() {
        onInit();
    }

    public void onInit() {
        //SYNC_INIT
        syncTask.b("sync_init_start");

        for (final ProcessSpec.ProcessEntry<IAppInit> entry : inits) {
            if (entry.isProcessMatch) {
                recordInitStart(entry.init.tag());
                try {
                    // Throwable is caught so that even an Error in one step leaves later steps
                    // running, and the finish hook still fires.
                    entry.init.init();
                } catch (Throwable e) {
                    NovaCodeLog.e(InitManager.class, "Init failed", entry.init.tag() + String.valueOf(e));
                }
                recordInitFinish(entry.init.tag());
            }
            // Non-matching entries are queued too, so that the async loop's count can reach
            // inits.size().
            queue.add(entry);
        }
        syncTask.b("sync_init_complete").c();

        // The async phase starts only after every synchronous init has run and every entry is
        // queued.
        Jarvis.a().execute(new Runnable() {
            @Override
            public void run() {
                onAsyncInit();
            }
        });

    }

    /**
     * Runs on the caller's thread and never waits for the async phase, so the two can overlap.
     */
    public void secondaryInit() {
        //SECONDARY_SYNC_INIT
        secondaryTask.b("secondary_init_start");
        for (final ProcessSpec.ProcessEntry<IAppInit> entry : inits) {
            if (entry.isProcessMatch) {
                recordSecondaryInitStart(entry.init.tag());
                try {
                    entry.init.sencondaryInit();
                } catch (Throwable e) {
                    NovaCodeLog.e(InitManager.class, "Secondary Init failed", entry.init.tag() + String.valueOf(e));
                }
                recordSecondaryInitFinish(entry.init.tag());
            }
        }
        secondaryTask.b("secondary_init_complete").c();
    }

    /**
     * Every polled entry counts, matching or not, and an empty poll returns null after 100 ms and
     * the loop retries. Example: with 5 registered and 2 matching, it polls 5 times, runs
     * asyncInit twice, then ends.
     */
    protected void onAsyncInit() {
        asyncTask.b("async_init_start");
        int count = 0;
        final int size = inits.size();
        ProcessSpec.ProcessEntry entry = null;
        while (count < size) {
            try {
                entry = queue.poll(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // entry still holds the last entry polled, so the logged tag is that step's, or
                // empty if none was polled; the loop then stops and the remaining steps are
                // skipped.
                NovaCodeLog.e(getClass(), "Async blockingDeque poll failed", (entry != null ? entry.init.tag() : "") + ":" + e);
                break;
            }
            if (entry != null) {
                count++;
                if (!entry.isProcessMatch) {
                    continue;
                }
                recordInitAsyncStart(entry.init.tag());
                try {
                    entry.init.asyncInit();
                } catch (Throwable e) {
                    NovaCodeLog.e(getClass(), "Async init failed", entry.init.tag() + ":" + e);
                }

                recordInitAsyncFinish(entry.init.tag());
            }

        }
        asyncTask.b("async_init_complete").c();
    }

    /**
     * Empty by default; the async hooks are called on the executor thread, not on the main
     * caller's thread.
     */
    public void recordInitStart(String initTag) { }

    public void recordInitFinish(String initTag) { }
    public void recordInitAsyncStart(String initTag) { }

    public void recordInitAsyncFinish(String initTag) { }
    public void recordSecondaryInitStart(String initTag) { }

    public void recordSecondaryInitFinish(String initTag) { }

}
