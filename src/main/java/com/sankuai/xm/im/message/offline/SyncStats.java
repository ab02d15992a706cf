/*
 * Collects timing for one offline sync: a wall-clock span from start to stop, plus the summed
 * duration and count of per-batch timers keyed by request id. stop sends all three values as one
 * monitor event, but only after start has been called.
 */
package com.sankuai.xm.im.message.offline;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.monitor.Monitor2;

import java.util.HashMap;
import java.util.Map;

public class SyncStats {

    private final String eventName = "sync_remote_msg";
    private final String totalTimeKey = "totaltime";
    private final String timeKey = "time";
    private final String countKey = "count";

    // 同步消息起止时间
    private long startTime;
    private long endTime;

    // 每批离线消息的处理耗时，按次累计
    private long totalTime;
    private int callCount;

    /**
     * Start times of batches in progress, keyed by OfflineBatch requestId.
     */
    private Map<String, Long> timers = new HashMap<>();

    static {
        PaladinResources.record("f4d061b1187ff59bef1315593b15947f");
    }

    public SyncStats() {
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        // startTime stays 0 until start runs, so stop without start reports nothing.
        if (startTime == 0) {
            return;
        }
        endTime = System.currentTimeMillis();
        report();
    }

    /**
     * A repeated start for the same id keeps the first timestamp.
     */
    public synchronized void startTimer(String requestId) {
        if (timers.containsKey(requestId)) {
            return;
        }
        timers.put(requestId, System.currentTimeMillis());
    }

    /**
     * Unknown or already stopped ids are ignored; a stopped id adds its elapsed time to totalTime
     * and counts once. Example: batches of 300 ms and 200 ms give totalTime 500 and callCount 2.
     */
    public synchronized void stopTimer(String requestId) {
        Long time = timers.remove(requestId);
        if (time != null) {
            long duration = System.currentTimeMillis() - time;
            synchronized(this) {
                totalTime += duration;
                callCount++;
            }
        }
    }

    private void report(){
        HashMap<String, Object> map = new HashMap<>();
        map.put(totalTimeKey, (endTime - startTime));
        map.put(timeKey, totalTime);
        map.put(countKey, callCount);
        Monitor2.report(eventName, map);
    }
}
