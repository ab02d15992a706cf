package com.meituan.android.aurora;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test host runs all tests in one process, each with a new start of the app, but the local
 * broadcast manager is a static singleton: it would keep the first test's context and the init
 * receiver that each later start registers on it (with that start's app), so that one local
 * broadcast reached every earlier app. Before each test it is dropped, so that the start makes it
 * anew as an app's first start does. Loaded by the host through META-INF/services.
 */
public class LocalBroadcastResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
