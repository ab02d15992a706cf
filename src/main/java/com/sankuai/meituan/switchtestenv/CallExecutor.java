/*
 * Creates a Retrofit call through a caller-supplied provider on an AsyncTask background thread,
 * then enqueues it with the given callback, so the calling thread neither builds nor sends the
 * request.
 */
package com.sankuai.meituan.switchtestenv;

import android.os.AsyncTask;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;

class CallExecutor {

    static {
        com.meituan.android.paladin.b.a("0e66e03abe46406faa2e8ee0df5f0cb2");
    }

    /**
     * 在子线程中创建 Call 并通过 Call#enqueue 发起请求
     */
    public static <T> void execute2(final CallProvider<T> provider, final Callback<T> callback) {
        // If either argument is null, nothing happens and the callback is never told.
        if (provider == null || callback == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            protected Void runCall(Void... voids) {
                Call<T> call = provider.createCall();
                // If the provider returns null, the request is skipped and the callback hears
                // nothing.
                if (call != null) {
                    call.enqueue(callback);
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return runCall(voids);
            }

        }.execute();
    }

    public interface CallProvider<T> {
        Call<T> createCall();
    }
}
