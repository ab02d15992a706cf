package com.meituan.android.paycommon.lib.asynctask;

import android.os.AsyncTask;

/** A background task whose runs go side by side on the shared pool rather than one after another. */
public abstract class ConcurrentTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void exe(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
