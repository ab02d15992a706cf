package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location SDK's configuration: the switches and values kept in one preferences file, which
 * the SDK and the app read and write. Listeners are told when the track, collect or locate part of
 * the configuration changes.
 */
public final class ConfigCenter {

    static final String PREFS = "collectorConfig";

    /** Told which part of the configuration changed. */
    public interface ConfigChangeListener {

        void onTrackConfigChange();

        void onCollectConfigChange();

        void onLocateConfigChange();
    }

    private static volatile Context appContext;
    private static final List<ConfigChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ConfigCenter() {
    }

    /** The configuration preferences; the context given is kept for the no-argument form. */
    public static SharedPreferences getConfigSharePreference(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = app;
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The configuration preferences of the context given last; null before any was given. */
    public static SharedPreferences getConfigSharePreference() {
        Context app = appContext;
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void addConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }
}
