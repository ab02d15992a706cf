package com.meituan.snare;

import android.content.Context;

/**
 * What a crash-report strategy is told about the app that crashed: its name and its context.
 */
public class CrashAppInfo {
    private final Context context;
    private final String name;

    public CrashAppInfo(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return context;
    }
}
