/*
 * Delivers upload lifecycle callbacks through a process-wide singleton: each of the four dispatch
 * methods does nothing when the request has no listener, posts the call to the main looper when
 * the request wants main-thread callbacks and the caller is on another thread, and otherwise calls
 * the listener directly. Posted calls from one thread run in posting order, so start, progress and
 * end events keep their sequence.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.os.Handler;
import android.os.Looper;

public class UploadDispatcher {
    /**
     * Bound to the main looper once, when the singleton is created; posted runnables read
     * request.listener when they run, not when they are posted.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        com.meituan.android.paladin.b.a("0a3c1572743a96c963736a38822a6855");
    }

    public static UploadDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creation waits for the first getInstance() call, and class initialization makes it happen
     * once.
     */
    private static class InstanceHolder {
        static final UploadDispatcher INSTANCE = new UploadDispatcher();
    }

    private UploadDispatcher() {
    }

    public void dispatchStart(final MssUploadTask task, final UploadRequest request) {
        if (request.listener == null) {
            return;
        }

        // Already on the main thread, the listener runs inline even with mainThreadCallback set,
        // before the dispatch method returns.
        if (request.mainThreadCallback && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onStart(task);
                }
            });
        } else {
            request.listener.onStart(task);
        }
    }

    public void dispatchProgress(final MssUploadTask task, final long uploadedBytes, final long totalBytes, final UploadRequest request) {
        if (request.listener == null) {
            return;
        }

        if (request.mainThreadCallback && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onProgress(task, uploadedBytes, totalBytes);
                }
            });
        } else {
            request.listener.onProgress(task, uploadedBytes, totalBytes);
        }
    }

    public void dispatchSuccess(final MssUploadTask task, final UploadResult result, final UploadRequest request) {
        if (request.listener == null) {
            return;
        }

        if (request.mainThreadCallback && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onSuccess(task, result);
                }
            });
        } else {
            request.listener.onSuccess(task, result);
        }
    }

    public void dispatchFailure(final MssUploadTask task, final UploadResult result, final UploadRequest request) {
        if (request.listener == null) {
            return;
        }

        if (request.mainThreadCallback && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.listener.onFailure(task, result);
                }
            });
        } else {
            request.listener.onFailure(task, result);
        }
    }

}
