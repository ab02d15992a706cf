/*
 * Keeps one shared store of integer-keyed traffic records and a background handler thread that
 * drops records at least 30 minutes old. start() creates the thread unless traffic is disabled in
 * the config. The next getInstance() call then runs init() once, which builds the handler on that
 * thread and registers for lifecycle events. Coming to the foreground schedules a cleanup for 30
 * minutes later, and going to the background runs one at once.
 */
package com.meituan.metrics.traffic;

import android.os.HandlerThread;

import com.meituan.android.paladin.Paladin;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.lifecycle.LifecycleListener;
import com.meituan.metrics.lifecycle.LifecycleRegistry;
import com.meituan.metrics.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TrafficManager implements LifecycleListener {

    private static volatile TrafficManager instance;

    private static final AtomicInteger sequenceId = new AtomicInteger(0);

    static {
        Paladin.record("80665da981378273a6a2cadfa16a90bd");
    }

    /**
     * Read by callers and by the cleanup task on the handler thread, so a concurrent map lets
     * iteration and removal overlap.
     */
    private final ConcurrentHashMap<Integer, TrafficRecord> records =
            new ConcurrentHashMap<Integer, TrafficRecord>();

    private HandlerThread thread;
    private TrafficHandler handler;

    private final List<AnimationConverter> listeners = new ArrayList<AnimationConverter>();

    private volatile boolean started = false;

    // 清理超过30分钟的流量记录
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            long now = TimeUtil.currentTime();
            // Keys are gathered first and removed in a second pass.
            List<Integer> removeSet = new ArrayList<Integer>();
            for (Integer key : records.keySet()) {
                TrafficRecord record = records.get(key);
                // The limit is 30*60*1000 = 1,800,000 ms, so a record stamped at 1,000 goes once
                // now reaches 1,801,000.
                if (record != null && now - record.timestamp >= 30 * 60 * 1000) {
                    removeSet.add(key);
                }
            }
            for (Integer key : removeSet.toArray(new Integer[]{})) {
                records.remove(key);
            }
        }
    };

    // 是否已初始化handler并注册到LifecycleRegistry的标识
    private volatile boolean registered = false;

    private TrafficManager() {
    }

    /**
     * 启动流量处理线程，配置关闭时不启动。
     */
    public void start() {
        if (Metrics.getInstance().getConfig().isTrafficDisabled()) {
            return;
        }

        thread = new HandlerThread("metrics traffic processor");
        thread.start();
        started = true;
    }

    public void init() {
        // start() must have run first, since thread is only set there.
        handler = new TrafficHandler(thread.getLooper());
        LifecycleRegistry.getInstance().register(this);
        registered = true;
    }

    public static TrafficManager getInstance() {
        if (instance == null) {
            synchronized (TrafficManager.class) {
                if (instance == null) {
                    instance = new TrafficManager();
                }
            }
        }

        // init() waits until start() has set started, and the inner check under the class lock
        // stops two callers from both running it.
        if (!instance.registered && instance.started) {
            synchronized (TrafficManager.class) {
                if (!instance.registered) {
                    instance.init();
                }
            }
        }

        return instance;
    }

    public void scheduleCleanup() {
        // handler stays null until init() runs, so nothing is scheduled before then.
        if (handler != null) {
            handler.obtainMessage(1001).sendToTarget();
            handler.postDelayed(cleanupTask, 30 * 60 * 1000);
        }
    }

    @Override
    public void onBackground() {
        if (handler != null) {
            // Dropping any pending delayed run before posting keeps the cleanup queued on
            // foreground from firing again later.
            handler.removeCallbacks(cleanupTask);
            handler.post(cleanupTask);
        }
    }

    @Override
    public void onForeground() {
        scheduleCleanup();
    }

    public void addListener(AnimationConverter listener) {
        listeners.add(listener);
    }
}
