/*
 * Forwards both callback outcomes to a wrapped Callback2, and silently drops them when the wrapped
 * one is null.
 */
package com.sankuai.xm.base.callback;

public class DelegatingCallback<T> implements Callback2<T> {
    /**
     * Assigned only in the constructor and may be null, which is why each method checks it first.
     */
    private Callback2<T> delegate;

    static {
        com.meituan.android.paladin.b.a("980b99a3ef1481daa563bd74d4498cc8");
    }

    public DelegatingCallback(Callback2<T> callback2) {
        this.delegate = callback2;
    }

    @Override
    public void onSuccess(T t) {
        if (delegate != null) {
            delegate.onSuccess(t);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (delegate != null) {
            delegate.onFailure(code, msg);
        }
    }
}
