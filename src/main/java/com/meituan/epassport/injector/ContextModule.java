package com.meituan.epassport.injector;

import android.content.Context;

/**
 * Hands the context the component was built with to the modules that need one.
 */
public class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context provideContext() {
        return context;
    }
}
