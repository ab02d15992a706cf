package com.meituan.snare;

import android.content.Context;

/**
 * What a crash-report strategy is told about the app that crashed: its name (a) and its context (b).
 */
public class e {
    private final Context context;
    private final String name;

    public e(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String a() {
        return name;
    }

    public Context b() {
        return context;
    }
}
