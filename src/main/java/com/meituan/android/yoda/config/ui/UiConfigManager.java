/*
 * Keeps the one UI config the pages read: an active YodaUiSession built from a caller's
 * BaseUiConfig, or a shared DefaultUiConfig when no session is active. init must come before
 * getConfig for custom styling to apply, and release ends the session.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;

public final class UiConfigManager {

    static {
        PaladinResources.register("9413d81a9ea4f2512284c1bf945c8964");
    }

    private static UiConfig defaultConfig = new UiConfig.DefaultUiConfig();
    private static YodaUiSession activeSession = null;

    private UiConfigManager() {
        // constructor is disabled
    }

    public static UiConfig getConfig() {
        return activeSession != null ? activeSession : defaultConfig;
    }

    public static void init(@NonNull Context context, BaseUiConfig configBase) {
        // Destroys any earlier session first, so two inits in a row leave only the second one
        // active.
        release();
        YodaUiSession session = new YodaUiSession(context, configBase);
        activeSession = session;
    }

    public static void release() {
        // Safe to call repeatedly: with no session it does nothing, and afterwards getConfig
        // returns the default again.
        if (activeSession != null) {
            activeSession.destroy();
            activeSession = null;
        }
    }
}
