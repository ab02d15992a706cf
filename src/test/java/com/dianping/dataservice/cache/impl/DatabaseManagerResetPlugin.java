package com.dianping.dataservice.cache.impl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The test host runs all tests in one process, each with a new start of the app, but the shared
 * databases are kept in a static map by helper: each start's cache helper (and with it that
 * start's whole app) would stay in it for the rest of the run. Before each test the map is
 * emptied, as a new process finds it. Loaded by the host through META-INF/services.
 */
public class DatabaseManagerResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(DatabaseManager.class, "instances").clear();
    }
}
