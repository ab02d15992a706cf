package com.sankuai.xm.base.util.locale;

import android.content.Context;

import java.util.Locale;

/**
 * The language the IM UI shows dates and words in: one the user chose, or the system's
 * ({@link #FOLLOW_SYSTEM}, the default).
 */
public class LocaleManager {

    public static final Locale FOLLOW_SYSTEM = new Locale("");

    private static final LocaleManager INSTANCE = new LocaleManager();

    private volatile Locale locale = FOLLOW_SYSTEM;

    public static LocaleManager getInstance(Context context) {
        return INSTANCE;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale == null ? FOLLOW_SYSTEM : locale;
    }
}
