package com.dianping.picassocontroller.monitor;

import com.dianping.picasso.PicassoEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Times Picasso steps: a step starts under a key and, when it ends, its time and status go to the
 * Picasso monitor under the step's url.
 */
public class PerfMonitor {

    private final Map<String, Long> starts = new HashMap<>();
    private final MonitorInfo monitorInfo = new MonitorInfo();

    /** The steps recorded for the hosts of this monitor's engine. */
    public MonitorInfo getMonitorInfo() {
        return monitorInfo;
    }

    private final List<MonitorInfo> listeners = new CopyOnWriteArrayList<>();

    /** A monitor info that each step ended from now on is recorded in as well. */
    public void addListener(MonitorInfo listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void startRecord(String key) {
        starts.put(key, System.currentTimeMillis());
    }

    /** Reports the time since startRecord(key); a step that never started is not reported. */
    public void endRecord(String key, String url, int status) {
        Long start;
        synchronized (this) {
            start = starts.remove(key);
        }
        if (start == null) {
            return;
        }
        long end = System.currentTimeMillis();
        monitorInfo.record(key, start, end, null);
        for (MonitorInfo listener : listeners) {
            listener.record(key, start, end, null);
        }
        if (PicassoEnvironment.globalContext == null) {
            return;
        }
        int elapsed = (int) (end - start);
        CatMonitorService.instance(PicassoEnvironment.globalContext).pv(0L, url, 0, 0, status, 0, 0, elapsed);
    }
}
