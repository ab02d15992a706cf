/*
 * Routes download lifecycle events to the listener stored on each task, following two per-task
 * flags. Tasks in synchronous mode get no callbacks from here. Tasks asking for UI-thread delivery
 * have each call posted to the main looper, while other tasks are called directly on the reporting
 * thread. Download code gets the one forwarding listener through dispatch and reports to it. Every
 * forwarded call is wrapped, so a throwing user listener only prints its stack trace and does not
 * reach the download code.
 */
package com.dianping.starman.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener;
import com.meituan.android.paladin.b;

public class CallbackDispatcher {
    private static final String TAG = "CallbackDispatcher";

    static {
        b.a("aac35feb8dc3a7b928d7561987864335");
    }

    /**
     * A single forwarding listener is reused for every task. It keeps no per-task state, so one
     * instance can serve several tasks.
     */
    private final DownloadListener transmit = new DownloadListener() {
        // Bound to the main looper at creation, so posting reaches the main thread whichever
        // thread builds the dispatcher or reports events.
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onTaskStart(final DownloadTask task) {
            // Synchronous-mode tasks are skipped entirely here.
            if (!task.isUseSynchronousMode()) {
                if (task.isAutoCallbackToUIThread()) {
                    // Posting returns at once, and the listener runs later on the main thread.
                    // Events posted for one task keep their order because they share the main
                    // queue.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.getListener().onTaskStart(task);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        task.getListener().onTaskStart(task);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onTaskProcess(final DownloadTask task, final long curBytes, final long totalBytes) {
            if (!task.isUseSynchronousMode()) {
                if (task.isAutoCallbackToUIThread()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.getListener().onTaskProcess(task, curBytes, totalBytes);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The direct call runs on whatever thread reported progress, so a listener on
                    // this path must not touch Android views.
                    try {
                        task.getListener().onTaskProcess(task, curBytes, totalBytes);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onTaskFinish(final DownloadTask task) {
            if (!task.isUseSynchronousMode()) {
                if (task.isAutoCallbackToUIThread()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.getListener().onTaskFinish(task);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        task.getListener().onTaskFinish(task);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onTaskFail(final DownloadTask task) {
            // Failure and cancel use the same routing as start, so they reach the listener through
            // the same queue or thread as the events reported before them.
            if (!task.isUseSynchronousMode()) {
                if (task.isAutoCallbackToUIThread()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.getListener().onTaskFail(task);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        task.getListener().onTaskFail(task);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onTaskCancel(final DownloadTask task) {
            if (!task.isUseSynchronousMode()) {
                if (task.isAutoCallbackToUIThread()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.getListener().onTaskCancel(task);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    try {
                        task.getListener().onTaskCancel(task);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 返回负责分发回调的监听器
     */
    public DownloadListener dispatch() {
        return transmit;
    }
}
