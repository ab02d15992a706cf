/*
 * Support-library Loader that runs a network Call and delivers the outcome wrapped in a
 * LoaderResult. onStartLoading either redelivers a held result or clones the call and enqueues it
 * with this loader as its callback. onResponse and onFailure store the result and deliver it. With
 * no initial call, a CallProvider can build one on a background thread. Abandon and reset cancel
 * the in-flight call and clear the result.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.exception.HttpException;

public final class CallLoader<D> extends Loader<LoaderResult<D>> implements Callback<D> {

    private final boolean cacheResult;
    private LoaderResult<D> result;
    private Call<D> initialCall;
    private Call<D> activeCall;

    private CallProvider<D> callProvider;

    static {
        com.meituan.android.paladin.b.a("a4dac8d6fb6efe129ddf75315701f27c");
    }

    public CallLoader(@NonNull Context context, @NonNull Call<D> initialCall, boolean cacheResult) {
        super(context);
        this.cacheResult = cacheResult;
        this.initialCall = initialCall;

    }


    @Override
    protected void onStartLoading() {
        // A cancelled initial call ends loading with a cancellation instead of sending a request.
        if (initialCall != null && initialCall.isCanceled()) {
            deliverCancellation();
            return;
        }

        // A held success is always redelivered; a held failure is redelivered only when
        // cacheResult is false, otherwise the request is retried.
        if (result != null && (result.isSuccessful() || !cacheResult)) {
            deliverResult(result);
            return;
        }

        result = null;
        if (initialCall != null) {
            // Each start enqueues a fresh copy, so the initial call itself is never enqueued and
            // can be cloned again on every retry.
            activeCall = initialCall.clone();
            activeCall.enqueue(this);
        } else if (callProvider != null) {
            // The provider's call is built and enqueued on the pool thread; the isAbandoned check
            // skips this work if the loader was abandoned before the task ran.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (isAbandoned()) {
                        return;
                    }

                    // Build the call off the main thread.
                    initialCall = callProvider.createCall();
                    if (initialCall != null) {
                        activeCall = initialCall.clone();
                        activeCall.enqueue(CallLoader.this);
                    }
                }
            });
        }
    }

    @Override
    public void onResponse(Call<D> call, Response<D> response) {
        if (response != null && response.isSuccessful()) {
            result = LoaderResult.success(response.body());
        }else{
            // A null response also ends up here, as does any non-successful one, and is wrapped in
            // an HttpException.
            result = LoaderResult.failure(new HttpException(response));
        }
        deliverResult(result);
    }

    @Override
    public void onFailure(Call<D> call, Throwable t) {

        result = LoaderResult.failure(t);
        deliverResult(result);
    }

    @Override
    protected void onAbandon() {
        if (activeCall != null) {
            if (!activeCall.isCanceled()) {
                activeCall.cancel();
            }

            activeCall = null;
        }

        // Clearing the result makes the next start send a new request.
        result = null;
    }

    @Override
    protected void onReset() {
        onAbandon();
    }


    public interface CallProvider<D> {
        Call<D> createCall();
    }

}
