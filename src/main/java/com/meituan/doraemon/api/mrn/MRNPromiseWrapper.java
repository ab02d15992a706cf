/*
 * Adapts a React Native Promise to the module result callback: success resolves with the wrapped
 * writable map, and fail rejects with the error code as text. setPromise can swap the promise, and
 * clone gives a shallow copy that shares the current promise until setPromise replaces it.
 */
package com.meituan.doraemon.api.mrn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;

public final class MRNPromiseWrapper implements IModuleResultCallback, Cloneable {

    private Promise promise;

    static {
        b.a("e1f1b71665f7a6464afe374e10f360fa");
    }

    public MRNPromiseWrapper(@NonNull Promise promise) {
        this.promise = promise;
    }

    /**
     * Package-private and returns this for chaining; setting a null promise turns success and fail
     * into no-ops.
     */
    MRNPromiseWrapper setPromise(Promise promise){
        this.promise = promise;
        return this;
    }

    @Override
    public void success(@Nullable IModuleMethodArgumentMap result) {
        if (promise != null) {
            // Only WritableMapWrapper results carry data; any other result, and null, resolve with
            // null.
            if (result instanceof WritableMapWrapper) {
                promise.resolve(((WritableMapWrapper) result).getBaseValue());
            } else {
                promise.resolve(null);
            }
        }
    }

    @Override
    public void fail(int ErrorCode, String error) {
        if (promise != null) {
            // The code becomes the reject code string, so 1001 becomes "1001".
            promise.reject(String.valueOf(ErrorCode), error);
        }
    }

    @Override
    public MRNPromiseWrapper clone() {
        try {
            // Because the class implements Cloneable, Object.clone returns a field-by-field copy.
            return (MRNPromiseWrapper)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
