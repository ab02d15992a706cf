/*
 * Forwards download events to each task's own listener through one shared DownloadListener2. Every
 * event method first drops the event while the task reports isRunning(). For tasks that use the
 * cache, it then posts the call to the main thread; for other tasks it calls the listener on the
 * current thread. Exceptions thrown by the task's listener are caught and printed, so they never
 * reach the code that raised the event.
 */
package com.dianping.starman.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener2;
import com.meituan.android.paladin.PaladinResources;

public class DownloadDispatcher {

    /**
     * All five methods use the same pattern: gate on isRunning, choose the thread, catch errors. A
     * change to one usually belongs in all five.
     */
    private final DownloadListener2 listener = new DownloadListener2() {

        // Bound to the main looper, so posted callbacks run on the UI thread in the order they
        // were posted.
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onStart(final DownloadTask task) {
            // While the task reports itself running, events are discarded, not deferred.
            if (task.isRunning()) {
                return;
            }
            // Cached tasks get their callback posted, so it runs after this method returns. Other
            // tasks are called synchronously on the caller's thread.
            if (task.isUseCache()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onStart(task);
                        } catch (Throwable t) {
                            // Catching here keeps one failing callback from breaking the main
                            // thread's message loop.
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onStart(task);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onProgress(final DownloadTask task, final long downloaded,
                final long total) {
            // downloaded and total are final, so the posted runnable reports the values from the
            // moment of the event even though it runs later.
            if (task.isRunning()) {
                return;
            }
            if (task.isUseCache()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onProgress(task, downloaded, total);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onProgress(task, downloaded, total);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onSuccess(final DownloadTask task) {
            if (task.isRunning()) {
                return;
            }
            if (task.isUseCache()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onSuccess(task);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onSuccess(task);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(final DownloadTask task) {
            if (task.isRunning()) {
                return;
            }
            if (task.isUseCache()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onFailure(task);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onFailure(task);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onCancel(final DownloadTask task) {

            // Uses the same isRunning gate as the other events: a cancel raised while the task
            // reports running is lost.
            if (task.isRunning()) {
                return;
            }
            if (task.isUseCache()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.getListener().onCancel(task);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    task.getListener().onCancel(task);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    };

    static {
        PaladinResources.record("aac35feb8dc3a7b928d7561987864335");
    }

    /**
     * Returns the same instance on every call. Hand it to whatever raises the download events.
     */
    public DownloadListener2 getListener() {
        return listener;
    }
}
