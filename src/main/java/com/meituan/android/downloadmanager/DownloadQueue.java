package com.meituan.android.downloadmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The downloads waiting or running, one at a time, in the order they were queued. */
class DownloadQueue {
    private static final DownloadQueue INSTANCE = new DownloadQueue();

    private final List<DownloadTask2> queued = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    static DownloadQueue getInstance() {
        return INSTANCE;
    }

    boolean contains(DownloadTask2 task) {
        return queued.contains(task);
    }

    void add(final DownloadTask2 task) {
        queued.add(task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (queued.contains(task)) {
                        task.run();
                    }
                } finally {
                    queued.remove(task);
                }
            }
        });
    }

    /** A task taken out before its turn does not run. */
    void remove(DownloadTask2 task) {
        queued.remove(task);
    }
}
