/*
 * Factories for ImCallback instances that ignore the outcome and only log a warning, for callers
 * that must pass a callback but don't need the result.
 */
package com.sankuai.xm.im.notifier;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.ImCallback;
import com.sankuai.xm.im.util.IMLog;

public class EmptyCallbacks {
    static {
        PaladinResources.register("cdeb5c2798c95be0205893a8325a0d1d");
    }

    /**
     * Each call builds a new anonymous callback; success data and failure code and reason are not
     * recorded, only a fixed warning is logged.
     */
    public static <T> ImCallback<T> emptyCallback(@NonNull T t) {
        return new ImCallback<T>() {

            @Override
            public void onSuccess(T data) {
                IMLog.warn("getEmptyCallbackInstance onSuccess");
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.warn("getEmptyCallbackInstance onFailure");
            }
        };
    }
    /**
     * Same behaviour as emptyCallback, typed for operations whose result is Void.
     */
    public static ImCallback<Void> emptyVoidCallback() {
        return new ImCallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                IMLog.warn("getEmptyCallbackInstance onSuccess");
            }

            @Override
            public void onFailure(int code, String reason) {
                IMLog.warn("getEmptyCallbackInstance onFailure");
            }
        };
    }
}
