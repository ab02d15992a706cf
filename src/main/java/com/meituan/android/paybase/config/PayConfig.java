package com.meituan.android.paybase.config;

import android.content.Context;

/**
 * The pay base's settings from its host: whether a pay page closes on a swipe from its edge (off),
 * and the application the pay pages run in (known once a pay page was created).
 */
public final class PayConfig {

    private static final PayConfig INSTANCE = new PayConfig();

    private boolean swipeBackEnabled;
    private Context applicationContext;

    private PayConfig() {
    }

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    /** A new picture request for the pay pages. */
    public PayImageLoader getImageLoader() {
        return new PayImageLoader();
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }
}
