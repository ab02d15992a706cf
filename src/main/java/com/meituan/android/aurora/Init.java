/*
 * Base for one init task: onInit and onAsyncInit forward to init and asyncInit, which do nothing
 * unless overridden.
 */
package com.meituan.android.aurora;

import android.app.Application;
import android.support.annotation.Keep;

@Keep
public abstract class Init implements IInit {

    protected int flags;

    public void setFlags(int flags) {
        // Flags accumulate by OR, so setFlags(1) then setFlags(4) leaves 5; no bit is ever cleared
        // here.
        this.flags |= flags;
    }

    public void onInit(Application application) {
        init(application);
    }

    public void onAsyncInit(Application application) {
        asyncInit(application);
    }

    @Deprecated
    @Override
    public void init(Application application) {

    }

    @Deprecated
    @Override
    public void asyncInit(Application application) {

    }

    @Override
    public abstract String tag();
}
