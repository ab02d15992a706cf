package com.dianping.printer;

import android.os.HandlerThread;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test host runs all tests in one process, each with a new start of the app, and empties the
 * main looper between tests. The print service is a process singleton whose queue starts its next
 * job only when the last one's end arrives over the main looper: a job that ends after its test
 * would hold the queue for every later test. Before each test the service is dropped (its queue's
 * thread stopped), so the app's start makes it anew, as a new process does. Loaded by the host
 * through META-INF/services.
 */
public class PrintServiceResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        PrintService service = ReflectionHelpers.getStaticField(PrintService.class, "instance");
        if (service != null) {
            Object queue = ReflectionHelpers.getField(service, "syncQueue");
            ReflectionHelpers.<HandlerThread>getField(queue, "thread").quit();
            ReflectionHelpers.setStaticField(PrintService.class, "instance", null);
        }
    }
}
