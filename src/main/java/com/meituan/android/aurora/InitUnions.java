package com.meituan.android.aurora;

import android.app.Application;

import com.sankuai.android.jarvis.Jarvis;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A group of startup tasks. onInit runs their synchronous part and puts each task it ran in
 * queue; doInit then hands the queue to a background executor, which runs their asyncInit in
 * the same order.
 */
public abstract class InitUnions {

    private static ProcessSpec processSpec;

    final List<Init> inits = new LinkedList<>();
    final Queue<Init> queue = new ConcurrentLinkedQueue<>();

    static void setProcessSpec(ProcessSpec spec) {
        processSpec = spec;
    }

    /**
     * Registered only when this is the app's main process.
     */
    public final void registerOnMainProcess(Init init) {
        if (processSpec == null || processSpec.isMainProcess()) {
            inits.add(init);
        }
    }

    public final void registerOnAllProcess(Init init) {
        inits.add(init);
    }

    void doInit(Application application) {
        onInit(application);
        if (!queue.isEmpty()) {
            Jarvis.b().execute(InitRunnable.create(this, application));
        }
    }

    void doInitTask(Application application) {
        Init init;
        while ((init = queue.poll()) != null) {
            SecondaryInit.runAsyncInit(init, application);
        }
    }

    public abstract void onInit(Application application);

    public abstract String tag();
}
