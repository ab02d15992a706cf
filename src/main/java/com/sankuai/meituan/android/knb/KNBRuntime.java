package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * The web container's runtime: the application context it works in and where its background work
 * runs (the shared KNB thread pool, and the one IO thread that runs file work in order).
 */
public final class KNBRuntime {
    private static final KNBRuntime RUNTIME = new KNBRuntime();

    private KNBRuntime() {
    }

    public static KNBRuntime getRuntime() {
        return RUNTIME;
    }

    public Context getContext() {
        return IoThreadManager.getInstance().getContext();
    }

    /** The first context given wins (as its application context). */
    public void setContext(Context context) {
        IoThreadManager.getInstance().init(context);
    }

    public boolean executeOnThreadPool(Runnable task) {
        return IoThreadManager.getInstance().executeInBackground(task);
    }

    /** Whether the task was queued on the IO thread. */
    public boolean executeOnIOThread(Runnable task) {
        return IoThreadManager.getInstance().postToIoThread(task);
    }
}
