/*
 * Runs one IPayRequest in a ConcurrentTask and reports to an IRequestCallback, with every callback
 * carrying the caller's tag. exe(request, callback, tag) stores these and starts the task.
 * onPreExecute calls onRequestStart, doInBackground runs the request and catches any exception,
 * and onPostExecute reports the exception or the success, then onRequestFinal. Callbacks are
 * skipped if the callback was garbage-collected, is a finishing Activity, or is a Fragment that is
 * detached or whose activity is finishing.
 */
package com.meituan.android.paycommon.lib.asynctask;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.meituan.android.paycommon.lib.request.IPayRequest;
import com.meituan.android.paycommon.lib.request.IRequestCallback;

import java.lang.ref.WeakReference;

/**
 * 支付异步请求工具，用以更轻量级地处理IPayRequest
 *
 * @param <T>
 */
public class PayAsyncTask<T> extends ConcurrentTask<Object, Integer, T> {

    private IPayRequest<T> payRequest;
    /**
     * Held weakly so that a pending request does not keep the activity or fragment alive.
     */
    private WeakReference<IRequestCallback> callbackWeakReference;
    private Exception exception;

    private int tag;

    public void exe(IPayRequest<T> payRequest, IRequestCallback requestCallback, int tag) {
        if (payRequest == null) {
            throw new IllegalStateException("payRequest must not be null");
        }

        this.payRequest = payRequest;
        this.callbackWeakReference = new WeakReference<IRequestCallback>(requestCallback);
        this.tag = tag;
        exe();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        IRequestCallback callback = callbackWeakReference.get();

        if (callback == null
                || (callback instanceof Activity) && ((Activity) callback).isFinishing()
                || callback instanceof Fragment && (!((Fragment) callback).isAdded() || ((Fragment) callback).getActivity().isFinishing())) {
            return;
        }

        callback.onRequestStart(tag);
    }

    @Override
    protected T doInBackground(Object[] params) {
        T response = null;

        try {
            response = payRequest.execute();
        } catch (Exception e) {
            // The exception is kept in a field and handed to the callback on the main thread in
            // onPostExecute, rather than being thrown on the background thread.
            exception = e;
        }

        return response;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        IRequestCallback callback = callbackWeakReference.get();

        if (callback == null
                || (callback instanceof Activity) && ((Activity) callback).isFinishing()
                || callback instanceof Fragment && (!((Fragment) callback).isAdded() || ((Fragment) callback).getActivity().isFinishing())) {
            return;
        }

        // An exception takes precedence. A null result with no exception calls neither
        // onRequestException nor onRequestSucc, only onRequestFinal.
        if (exception != null) {
            callback.onRequestException(tag, exception);
        } else if (result != null) {
            callback.onRequestSucc(tag, result);
        }

        callback.onRequestFinal(tag);
    }

}
