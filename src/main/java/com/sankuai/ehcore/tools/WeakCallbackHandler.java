package com.sankuai.ehcore.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that hands its messages to a callback it does not keep alive (a page
 * that is gone gets none).
 */
public class WeakCallbackHandler<T extends Handler.Callback> extends Handler {
    private final WeakReference<T> callback;

    public WeakCallbackHandler(T callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
