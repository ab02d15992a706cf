package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * Pairs the adapter the app gives a message view with the view's own default: the app's one
 * serves when there is one, else the default. A subclass names the adapter type it serves; the
 * adapter's init and release go to the one chosen.
 */
public abstract class ExtraMsgAdapterDecorator<A extends IExtraAdapter> {

    private final A base;
    private final A extension;

    protected ExtraMsgAdapterDecorator(A base, @NonNull A extension) {
        this.base = base;
        this.extension = extension;
    }

    protected A getDelegate() {
        return base != null ? base : extension;
    }

    public void init(Context context) {
        getDelegate().init(context);
    }

    public void release() {
        getDelegate().release();
    }
}
