/*
 * Process-wide registry that lets one call ask every live MetricReporter to flush. Reporters are
 * held through weak references, so registering does not keep them from being garbage collected,
 * and cleared references are skipped when notifying.
 */
package com.dianping.monitor.metric;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetricListenerHub {
    static {
        com.meituan.android.paladin.b.a("af5bdc42941922e03a5fff16d677369d");
    }

    private static MetricListenerHub instance = new MetricListenerHub();
    public static MetricListenerHub getInstance() {
        return instance;
    }
    private final List<WeakReference<MetricReporter>> listeners = new ArrayList();
    private MetricListenerHub() {

    }

    public void register(MetricReporter listener) {
        synchronized (this) {
            listeners.add(new WeakReference(listener));
        }
    }
    /**
     * flush() is called while the hub's lock is held, so a register() call waits until every
     * reporter has been notified.
     */
    public void notifyFlush() {
        synchronized (this) {
            Iterator<WeakReference<MetricReporter>> iterator = this.listeners.iterator();
            while(iterator.hasNext()) {
                WeakReference<MetricReporter> weakReference = iterator.next();
                MetricReporter listener = weakReference.get();
                if(listener == null) {
                    continue;
                }
                listener.flush();
            }
        }
    }
}
