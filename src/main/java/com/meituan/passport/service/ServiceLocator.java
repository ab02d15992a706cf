package com.meituan.passport.service;

import android.content.Context;

import com.meituan.android.singleton.ContextHolder;

/**
 * Where passport's services find the app: its plugins and API clients read the application
 * context from ContextHolder, which passport's start or one of its screens sets here when the app
 * has not set it.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(context.getApplicationContext());
        }
    }
}
