/*
 * Measures frame timing by registering a Choreographer frame callback that re-posts itself each
 * frame after start. Every frame it stores the nanosecond gap since the previous frame and writes
 * the milliseconds elapsed since FmpDetector's startTime to its float view. stop clears the gaps,
 * resets the timestamp and removes the callback. lastFrameTime and chor are static, so every
 * instance shares them.
 */
package com.meituan.android.fmp.utils.test;

import android.view.Choreographer;

import com.meituan.android.fmp.FmpDetector;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class FrameIntervalRecorder implements Choreographer.FrameCallback {
    private ArrayList<Long> frameIntervals = new ArrayList<>();
    private static long lastFrameTime;
    private static Choreographer chor;

    static {
        b.a("a4ce1189fbcecd07475c8db4eb4f726e");
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame after start or stop only seeds the timestamp; frames at 1,000,000 and
        // 17,666,666 ns then record 16,666,666 ns (about 16.7 ms).
        if (lastFrameTime == 0)
            lastFrameTime = frameTimeNanos;
        else {
            long interval = frameTimeNanos - lastFrameTime;
            frameIntervals.add(interval);
            lastFrameTime = frameTimeNanos;
        }

        FmpDetector.getInstance().floatView.setRealTimeText(""+(System.currentTimeMillis()-FmpDetector.getInstance().startTime));

        // Frame callbacks fire once, so re-posting keeps recording until stop removes it.
        chor.postFrameCallback(this);
    }

    public void start() {
        if (chor == null)
            chor = Choreographer.getInstance();
        chor.postFrameCallback(this);
    }

    public void stop() {
        frameIntervals.clear();
        lastFrameTime = 0;
        if (null != chor)
            chor.removeFrameCallback(this);
    }

}
