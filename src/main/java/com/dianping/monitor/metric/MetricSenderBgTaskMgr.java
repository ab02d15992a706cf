/*
 * Holds weak references to registered MetricSender objects so one flush call reaches every sender
 * still alive without keeping any from being garbage collected.
 */
package com.dianping.monitor.metric;

import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MetricSenderBgTaskMgr {

    /**
     * Cleared references stay here and are skipped during flush.
     */
    private final List<WeakReference<MetricSender>> metricSenders = new ArrayList<>();

    static {
        b.a("af5bdc42941922e03a5fff16d677369d");
    }

    private static MetricSenderBgTaskMgr INSTANCE = new MetricSenderBgTaskMgr();

    public static MetricSenderBgTaskMgr getInstance() {
        return INSTANCE;
    }

    private MetricSenderBgTaskMgr() {
    }

    public void register(MetricSender metricSender) {
        synchronized (this) {
            metricSenders.add(new WeakReference<MetricSender>(metricSender));
        }
    }

    public void flush() {
        // Same lock as register, so the list is not changed mid-iteration; each sender flushes
        // while the lock is held.
        synchronized (this) {
            for (WeakReference<MetricSender> weakReference : metricSenders) {
                MetricSender metricSender = weakReference.get();
                if (metricSender == null) {
                    continue;
                }
                metricSender.flush();
            }
        }
    }
}
