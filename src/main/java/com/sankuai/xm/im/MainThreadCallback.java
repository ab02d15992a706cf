/*
 * Base callback that moves both outcomes onto the Android main thread, so subclasses implement
 * deliverSuccess and deliverFailure instead of the ImCallback methods.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

/**
 * 将回调切换到主线程,方便使用
 */
public abstract class MainThreadCallback<T> implements ImCallback<T> {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread reports the
     * result.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final T result) {
        // Delivery is always posted, even from the main thread, so it runs after the current call
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverSuccess(result);
            }
        });
    }

    @Override
    public void onFailure(final int code, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverFailure(code, reason);
            }
        });
    }

    public abstract void deliverSuccess(T result);

    public abstract void deliverFailure(int code, String reason);
}
