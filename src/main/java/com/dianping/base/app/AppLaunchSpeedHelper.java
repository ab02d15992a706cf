package com.dianping.base.app;

import com.dianping.monitor.MonitorService;

import java.util.Map;
import java.util.TreeMap;

/**
 * Times the app's launch from the Application's creation: each screen on the way sets the time
 * it responded at its step, and the first screen the user can act on sends the report once.
 */
public class AppLaunchSpeedHelper {

    private final long startTime;
    private final TreeMap<Integer, Long> responseTimes = new TreeMap<>();
    private boolean reported;

    public AppLaunchSpeedHelper(long startTime) {
        this.startTime = startTime;
    }

    public synchronized void setResponseTime(int step, long timeMillis) {
        responseTimes.put(step, timeMillis);
    }

    public synchronized void sendReport() {
        MonitorService monitor = (MonitorService) MerBaseApplication.instance().getService("monitor");
        if (monitor == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Long> time : responseTimes.entrySet()) {
            monitor.pv(now, "app_launch." + time.getKey(), 0, 0, 200, 0, 0, (int) (time.getValue() - startTime));
        }
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
