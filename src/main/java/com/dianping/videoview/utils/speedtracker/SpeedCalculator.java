/*
 * Runs a background thread that samples every 100 ms and turns each SpeedMeta's byte count into a
 * per-second speed. The session map is shared with SpeedTrackerManager, and removals use its
 * static lock. startCalculate starts the thread once and keeps one sampling message pending.
 * stopCalculate drops a session and ends sampling once the map is empty.
 */
package com.dianping.videoview.utils.speedtracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.meituan.android.paladin.b;

import java.util.concurrent.ConcurrentHashMap;

public class SpeedCalculator extends HandlerThread {

    private static final int SAMPLE = 100;

    private volatile ConcurrentHashMap<String, SpeedMeta> sessions;

    private volatile boolean isRunning;

    private Handler calculateHandler;

    static {
        b.a("e4dc2022b6b9cabe236d3b570fcd544e");
    }

    public SpeedCalculator(ConcurrentHashMap<String, SpeedMeta> metaMap) {
        super("SpeedCalculator");
        this.sessions = metaMap;
    }

    private void calculateSpeed(SpeedMeta meta) {
        int delta = meta.getDeltaBytes();
        if (delta != 0) {
            // A window's bytes are scaled by 1000 / 100 = 10, so 5000 bytes give 50000 bytes per
            // second; a zero delta keeps the last speed.
            meta.setSpeed(delta * (1000 / SAMPLE));
            meta.clearDeltaBytes();
        }
    }

    public void startCalculate() {
        synchronized (this) {
            if (!isRunning) {
                // A HandlerThread may be started only once, which isRunning enforces; getLooper
                // waits until the thread's looper exists.
                start();
                calculateHandler = new SampleHandler(getLooper());
                isRunning =  true;
            }
            // Without this check, repeated starts would run parallel sampling loops.
            if (!calculateHandler.hasMessages(0)) {
                calculateHandler.sendEmptyMessage(0);
            }
        }
    }

    public void stopCalculate(String key) {
        synchronized (SpeedTrackerManager.lock) {
            if (sessions.containsKey(key)) {
                sessions.remove(key);
            }
        }
        synchronized (this) {
            if (sessions.size() == 0) {
                // A later startCalculate resends the message on the same thread.
                calculateHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private class SampleHandler extends Handler {

        public SampleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (SpeedMeta meta : sessions.values()) {
                calculateSpeed(meta);
            }
            sendEmptyMessageDelayed(0, SAMPLE);
        }
    }
}
