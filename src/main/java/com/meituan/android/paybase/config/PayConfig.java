package com.meituan.android.paybase.config;

/** The pay base's settings from its host: whether a pay page closes on a swipe from its edge (off). */
public final class PayConfig {

    private static final PayConfig INSTANCE = new PayConfig();

    private boolean swipeBackEnabled;

    private PayConfig() {
    }

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }
}
