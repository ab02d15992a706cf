package com.meituan.android.mrn.engine;

import android.os.Handler;

import com.meituan.android.mrn.update.MRNUpdater;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test host runs all tests in one process, and MRN's launcher and bundle updater are static
 * singletons: the updater lives on the background worker that the first launch started. Tests
 * that swap MRN's singletons for a while (to start it from none) can leave that worker running a
 * queued update check while the bundle manager is missing; the check fails, the worker's thread
 * ends, and every later check is posted to a dead looper and never answered. Before each test,
 * an updater whose thread has ended is dropped with the launcher that started its worker, so that
 * the start (the mini-app launcher's MRN set-up) launches MRN anew, as a new process does.
 * Loaded by the host through META-INF/services.
 */
public class MRNWorkerResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        MRNUpdater updater = ReflectionHelpers.getStaticField(MRNUpdater.class, "sInstance");
        if (updater == null || ((Handler) updater).getLooper().getThread().isAlive()) {
            return;
        }
        ReflectionHelpers.setStaticField(MRNUpdater.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MRNLauncher.class, "sInstance", null);
    }
}
