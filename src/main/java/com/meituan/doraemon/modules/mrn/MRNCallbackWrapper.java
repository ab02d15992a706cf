package com.meituan.doraemon.modules.mrn;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.mrn.WritableMapWrapper;

/**
 * Adapts a Callback to module results. success passes the unwrapped map, or a single null; fail
 * passes the code and the message as two arguments.
 */
final class MRNCallbackWrapper implements IModuleResultCallback {

    private final Callback callback;

    static {
        b.a("56b24dc2ddf09c38ab6e527d10f0acb6");
    }

    public MRNCallbackWrapper(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void success(@Nullable IModuleMethodArgumentMap params) {
        if(params instanceof WritableMapWrapper) {
            callback.invoke(((WritableMapWrapper) params).getBaseValue());
        }else{
            // An explicit one-element array, so the callback gets one null argument rather than a
            // null argument array.
            callback.invoke(new Object[]{null});
        }
    }

    @Override
    public void fail(int errorCode, String errorMessage) {
        callback.invoke(errorCode, errorMessage);
    }
}
