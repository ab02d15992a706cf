/*
 * Adapts a wrapped promise object to IModuleResultCallback. success resolves with the unwrapped
 * writable map or with null, and fail rejects with the error code as a string.
 */
package com.meituan.doraemon.modules.mrn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ac;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;

final class MRNPromiseWrapper implements IModuleResultCallback, Cloneable {

    private ac promise;

    static {
        b.a("6201b1e9172a1b7915bf3370412d7afe");
    }

    public MRNPromiseWrapper(@NonNull ac promise) {
        this.promise = promise;
    }

    /**
     * Accepts null, after which success and fail do nothing. Returns this for chaining.
     */
    MRNPromiseWrapper setPromise(ac promise) {
        this.promise = promise;
        return this;
    }

    @Override
    public void success(@Nullable IModuleMethodArgumentMap params) {
        if (promise != null) {
            if (params instanceof WritableMapWrapper) {
                promise.resolve(((WritableMapWrapper) params).getBaseValue());
            } else {
                promise.resolve(null);
            }
        }
    }

    @Override
    public void fail(int errorCode, String errorMessage) {
        if (promise != null) {
            promise.reject(String.valueOf(errorCode), errorMessage);
        }

    }

    @Override
    public MRNPromiseWrapper clone() {
        try {
            return (MRNPromiseWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
