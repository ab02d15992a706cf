/*
 * Adapts an IMClient result callback so that deliverResult runs on the main thread: onResult only
 * posts the value to a main-looper handler and never delivers inline.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadResultCallback<T> extends IMClient.ResultCallback<T> {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onResult(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(result);
            }
        });
    }

    public abstract void deliverResult(T result);
}
