/*
 * Passes results to an ImCallback held only weakly, so whatever holds this wrapper does not keep
 * the real callback alive. Someone else must keep a strong reference, or results are dropped
 * without notice. Each method reads the reference once into a local, so the target cannot vanish
 * between the null check and the call.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.ImCallback;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有ImCallback，回调对象被回收后不再转发
 */
public class WeakCallback<T> implements ImCallback<T> {
    private WeakReference<ImCallback<T>> callbackRef;

    static {
        com.meituan.android.paladin.b.a("9037c3615c457ef0105b9e99719eba71");
    }

    public WeakCallback(ImCallback<T> callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onSuccess(T msg) {
        ImCallback<T> callback = callbackRef.get();
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

    @Override
    public void onFailure(int code, String reason) {
        ImCallback<T> callback = callbackRef.get();
        if (callback != null) {
            callback.onFailure(code, reason);
        }
    }
}
