/*
 * Base for message adapters that holds the Context passed to init until release clears it, and
 * hands it to subclasses through getContext.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;

public abstract class BaseMsgAdapter implements IMsgAdapter {

    private Context mContext;

    @Override
    @CallSuper
    public void init(Context context) {
        mContext = context;
    }

    @Override
    @CallSuper
    public void release() {
        mContext = null;
    }

    /**
     * Returns null before init has run and after release.
     */
    protected final Context getContext() {
        return mContext;
    }
}
